/*
 * A person's id, username, first and last name and profile picture value, all strings. It must
 * stay Serializable because ChatMessage, Comment, ExchangeItem, JobPost and UserPost each hold
 * one, and they can only be serialised if it can.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class User implements Serializable {
    private String id;
    private String username;
    private String firstName;
    private String lastName;
    private String profile_pic;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUsername() { return username; }
    public void setUsername(String username) { this.username = username; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getLastName() { return lastName; }
    public void setLastName(String lastName) { this.lastName = lastName; }
    public String getProfile_pic() { return profile_pic; }
    public void setProfile_pic(String profile_pic) { this.profile_pic = profile_pic; }
}
