/*
 * A feed post: text, up to three images, a video thumbnail, like and view counts, whether the
 * current user liked it, its author and one comment. ShareActivity receives it as the "data" extra
 * and reads only its id. Several fields, such as postDate, image2, image3, modified and tagged,
 * have setters only.
 */
package com.brarobex.strike.models;

import java.io.Serializable;

public class UserPost implements Serializable {
    private String id;
    private String postDate;
    private String image1;
    private String image2;
    private String image3;
    private String video_thumbnail;
    private String postText;
    private String created;
    private String modified;
    private String tagged;
    /**
     * Plain ints, so a post whose counts were never set reports 0 likes and 0 views.
     */
    private int likes;
    private int views;
    /**
     * False until set; the getter name isIs_liked_by_current_user follows from the field name.
     */
    private boolean is_liked_by_current_user;
    private User user;
    /**
     * There is a getter but no setter here, so code in this class never assigns it and it stays
     * null unless filled some other way.
     */
    private Comment comment;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public void setPostDate(String postDate) { this.postDate = postDate; }
    public String getImage1() { return image1; }
    public void setImage1(String image1) { this.image1 = image1; }
    public void setImage2(String image2) { this.image2 = image2; }
    public void setImage3(String image3) { this.image3 = image3; }
    public String getVideo_thumbnail() { return video_thumbnail; }
    public void setVideo_thumbnail(String video_thumbnail) { this.video_thumbnail = video_thumbnail; }
    public String getPostText() { return postText; }
    public void setPostText(String postText) { this.postText = postText; }
    public String getCreated() { return created; }
    public void setCreated(String created) { this.created = created; }
    public void setModified(String modified) { this.modified = modified; }
    public void setTagged(String tagged) { this.tagged = tagged; }
    public int getLikes() { return likes; }
    public void setLikes(int likes) { this.likes = likes; }
    public int getViews() { return views; }
    public void setViews(int views) { this.views = views; }
    public boolean isIs_liked_by_current_user() { return is_liked_by_current_user; }
    public void setIs_liked_by_current_user(boolean is_liked_by_current_user) { this.is_liked_by_current_user = is_liked_by_current_user; }
    public User getUser() { return user; }
    public void setUser(User user) { this.user = user; }
    public Comment getComment() { return comment; }
}
