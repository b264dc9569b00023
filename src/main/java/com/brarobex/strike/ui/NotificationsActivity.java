/*
 * Hosts the notifications screen with a toolbar and a bottom navigation bar that routes to home,
 * camera or profile. Home and camera close this screen. Profile opens login and keeps this screen
 * when the stored "key" is empty; otherwise it opens ProfileSettingsActivity and closes this
 * screen.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.brarobex.strike.R;
import com.brarobex.strike.utils.BottomNavigationViewHelper;
import com.brarobex.strike.utils.SharedPrefUtil;

public class NotificationsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        BottomNavigationView navigation = findViewById(R.id.navigation);
        BottomNavigationViewHelper.removeShiftMode(navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
    }

    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // Home only finishes this activity, returning to whatever screen opened it.
                    finish();
                    return true;
                case R.id.navigation_dashboard:
                    // Opens the camera without checking the stored key, then closes this screen
                    // without a transition animation.
                    Intent i = new Intent(NotificationsActivity.this, CameraActivity.class);
                    startActivity(i);
                    NotificationsActivity.this.finish();
                    NotificationsActivity.this.overridePendingTransition(0, 0);
                    return true;

                case R.id.navigation_profile:
                    String key = SharedPrefUtil.getSharedPref(NotificationsActivity.this).getString("key", "");
                    if(key.equalsIgnoreCase("")){
                        Intent i1 = new Intent(NotificationsActivity.this, LoginActivity.class);
                        startActivity(i1);
                    } else {
                        // Reuses the i declared in the dashboard case, because switch cases share
                        // one scope.
                        i = new Intent(NotificationsActivity.this, ProfileSettingsActivity.class);
                        startActivity(i);
                        NotificationsActivity.this.finish();
                        NotificationsActivity.this.overridePendingTransition(0, 0);
                    }
                    return true;
            }
            // Unknown item ids return false, so the bar does not mark them selected.
            return false;
        }
    };

}
