/*
 * Holds the sender, recipient and text of one chat message; Serializable, like the User it holds,
 * so a whole message can travel in an Intent or Bundle.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class ChatMessage implements Serializable {
    private User userFrom;
    private User userTo;
    private String message;

    public User getUserFrom() { return userFrom; }
    public void setUserFrom(User userFrom) { this.userFrom = userFrom; }
    public User getUserTo() { return userTo; }
    public void setUserTo(User userTo) { this.userTo = userTo; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
