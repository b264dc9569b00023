/*
 * Has no layout of its own: onCreate builds a plain-text share message ending in the post's id,
 * opens the chooser and finishes at once, so returning from the chooser lands on the screen before
 * this one.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.brarobex.strike.models.UserPost;

/**
 * Shares the post passed as "data" through the system chooser, then closes.
 */
public class ShareActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The post must be present as "data"; only its id is used.
        UserPost userPost = (UserPost) getIntent().getSerializableExtra("data");
        String shareBodyText = "Help me be the most liked #Striker !!\n" +
                "Just download the Strike app -> https://download.example/app" +
                "\n\nAnd Like my video at: https://www.videoshare.example/?postid="
                + userPost.getId();
        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        // A text type lets the chooser offer any app that accepts shared text.
        share.setType("text/*");
        startActivity(Intent.createChooser(share, "Share to win Amazon Gift Card"));
        finish();
    }
}
