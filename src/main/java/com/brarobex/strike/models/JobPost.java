/*
 * A job offer as JobDetailsActivity shows it: title, description, logo, compensation, location,
 * start and end dates and the poster's first and last name. It arrives there as the Serializable
 * "data" extra. Id, created and modified have setters only, so the shown screens never read them
 * back, and the snake_case getters mirror the field names.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class JobPost implements Serializable {
    private String id;
    private String title;
    private String description;
    /**
     * The poster's name is kept apart from user; JobDetailsActivity shows these two fields, not
     * the User's own names.
     */
    private String first_name;
    private String last_name;
    private String logo;
    /**
     * Both dates are plain strings, shown as they are with no parsing or check that the start
     * comes before the end.
     */
    private String start_date;
    private String end_date;
    private String compensation;
    private String location;
    private String created;
    private String modified;
    private User user;

    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getFirst_name() { return first_name; }
    public void setFirst_name(String first_name) { this.first_name = first_name; }
    public String getLast_name() { return last_name; }
    public void setLast_name(String last_name) { this.last_name = last_name; }
    public String getLogo() { return logo; }
    public void setLogo(String logo) { this.logo = logo; }
    public String getStart_date() { return start_date; }
    public void setStart_date(String start_date) { this.start_date = start_date; }
    public String getEnd_date() { return end_date; }
    public void setEnd_date(String end_date) { this.end_date = end_date; }
    public String getCompensation() { return compensation; }
    public void setCompensation(String compensation) { this.compensation = compensation; }
    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }
    public void setCreated(String created) { this.created = created; }
    public void setModified(String modified) { this.modified = modified; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
