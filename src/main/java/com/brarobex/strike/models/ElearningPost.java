package com.brarobex.strike.models;

/**
 * An e-learning post has the fields of a user post and is read the same way, so the player takes
 * it too.
 */
public class ElearningPost extends UserPost {
}
