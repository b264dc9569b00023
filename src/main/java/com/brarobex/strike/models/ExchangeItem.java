/*
 * An item offered for exchange: id, title, price, description, up to three photo values and its
 * owner. Description and the three photos can be set but have no getters here, so they are only
 * ever written through this class.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class ExchangeItem implements Serializable {
    private String id;
    private String title;
    /**
     * Price is kept as text, so no number format or currency is checked here.
     */
    private String price;
    private String description;
    private String photo1;
    private String photo2;
    private String photo3;
    private User user;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPrice() { return price; }
    public void setPrice(String price) { this.price = price; }
    public void setDescription(String description) { this.description = description; }
    public void setPhoto1(String photo1) { this.photo1 = photo1; }
    public void setPhoto2(String photo2) { this.photo2 = photo2; }
    public void setPhoto3(String photo3) { this.photo3 = photo3; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
}
