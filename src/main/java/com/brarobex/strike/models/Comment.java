/*
 * A comment's id, text, creation time and author; the creation time has a setter but no getter, so
 * nothing in this class reads it back.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class Comment implements Serializable {
    private String id;
    private String commentText;
    private String created;
    private User user;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCommentText() { return commentText; }
    public void setCommentText(String commentText) { this.commentText = commentText; }
    public void setCreated(String created) { this.created = created; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
