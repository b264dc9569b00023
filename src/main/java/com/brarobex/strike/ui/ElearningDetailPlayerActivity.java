package com.brarobex.strike.ui;

/**
 * Plays an e-learning post passed as "path"; an ElearningPost is a UserPost, so this is the player.
 */
public class ElearningDetailPlayerActivity extends PlayerActivity {
}
