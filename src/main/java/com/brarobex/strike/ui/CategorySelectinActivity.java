/*
 * Four buttons map by position to four category strings. A tap saves that string under "category",
 * opens MainActivity and closes this screen, so back from the feed does not return here.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.brarobex.strike.R;
import com.brarobex.strike.utils.SharedPrefUtil;

/**
 * Chooses the home feed's category; MainActivity reads the saved "category" pref.
 */
public class CategorySelectinActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_selection);

        int[] ids = {R.id.all, R.id.music, R.id.video, R.id.photo};
        // Paired with ids by index, so both arrays must keep the same length and order; the second
        // button, R.id.music, saves "music".
        final String[] categories = {"all", "music", "video", "photo"};
        for (int i = 0; i < ids.length; i++) {
            // Copied into a final local so each listener keeps its own category.
            final String category = categories[i];
            findViewById(ids[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // commit writes synchronously, so the value is stored before MainActivity
                    // starts and reads it.
                    SharedPrefUtil.getSharedPref(CategorySelectinActivity.this).edit().putString("category", category).commit();
                    startActivity(new Intent(CategorySelectinActivity.this, MainActivity.class));
                    finish();
                }
            });
        }
    }
}
