/*
 * Turns JSON response strings from the server into the app's model objects: posts, users, chat
 * messages, comments, exchange items, e-learning posts and job posts. List methods parse a wrapper
 * object and walk its "results" array entry by entry, while single-item methods read one top-level
 * object. Every field is copied with opt* reads, so a missing key becomes an empty string, 0 or
 * false instead of an error, and a nested user object is copied into a new User. A JSONException
 * is caught once per method, printed, and whatever was built before it is returned, so callers get
 * a shorter list or a partly filled object rather than an exception. The methods keep no state
 * between calls and can be called in any order.
 */
package com.brarobex.strike.utils;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.brarobex.strike.models.ChatMessage;
import com.brarobex.strike.models.Comment;
import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.models.ExchangeItem;
import com.brarobex.strike.models.JobPost;
import com.brarobex.strike.models.User;
import com.brarobex.strike.models.UserPost;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static parsing methods and no instance state, so one call never affects another.
 */
public class Parser {

    /**
     * Builds one UserPost per entry of "results", with its author taken from the nested "user"
     * object; "created" fills both the post date and the created field.
     */
    public static ArrayList<UserPost> parsePosts(String data, Context context) {
        ArrayList<UserPost> posts = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            // The list payload sits under "results", so the entries are read from there and not
            // from the top level.
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject child = response.optJSONObject(i);
                UserPost post = new UserPost();
                post.setId(child.optString("id"));
                post.setPostDate(child.optString("created"));
                post.setImage1(child.optString("photo1"));
                post.setImage2(child.optString("photo2"));
                post.setImage3(child.optString("photo3"));
                post.setVideo_thumbnail(child.optString("video_thumbnail"));
                post.setPostText(child.optString("title"));
                post.setCreated(child.optString("created"));
                post.setModified(child.optString("modified"));
                post.setTagged(child.optString("tags"));
                // optInt gives 0 when "likes" is missing and also turns a numeric string into an
                // int, so "likes":"7" becomes 7.
                post.setLikes(child.optInt("likes"));
                post.setViews(child.optInt("views"));
                post.setIs_liked_by_current_user(child.optBoolean("is_liked_by_current_user"));
                // getJSONObject throws when "user" is missing, which ends the whole loop: if the
                // third entry has no user, the returned list holds only the first two posts.
                JSONObject jsonUser = child.getJSONObject("user");
                User user = new User();
                user.setId(jsonUser.optString("id"));
                user.setFirstName(jsonUser.optString("first_name"));
                user.setLastName(jsonUser.optString("last_name"));
                post.setUser(user);
                // The post is added only after its user was read, so a failing entry never leaves
                // a half-built post in the list.
                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }
    /**
     * Parses one post sent as a bare object, not wrapped in "results", and copies the same fields
     * as parsePosts.
     */
    public static UserPost parseSinglePost(String data, Context context){
        UserPost post = new UserPost();
        try {
            JSONObject child = new JSONObject(data);
            post.setId(child.optString("id"));
            post.setPostDate(child.optString("created"));
            post.setImage1(child.optString("photo1"));
            post.setImage2(child.optString("photo2"));
            post.setImage3(child.optString("photo3"));
            post.setVideo_thumbnail(child.optString("video_thumbnail"));
            post.setPostText(child.optString("title"));
            post.setCreated(child.optString("created"));
            post.setModified(child.optString("modified"));
            post.setTagged(child.optString("tags"));
            post.setLikes(child.optInt("likes"));
            post.setViews(child.optInt("views"));
            post.setIs_liked_by_current_user(child.optBoolean("is_liked_by_current_user"));
            // If "user" is absent the exception is caught below and the post comes back with its
            // own fields set but no user attached.
            JSONObject jsonUser = child.getJSONObject("user");
            User user = new User();
            user.setId(jsonUser.optString("id"));
            user.setFirstName(jsonUser.optString("first_name"));
            user.setLastName(jsonUser.optString("last_name"));
            post.setLikes(child.optInt("likes"));
            post.setUser(user);
        }catch (JSONException e){
            e.printStackTrace();
        }
        return post;
    }

    /**
     * Reads a "results" list of user objects; unlike post authors, these also get a username and a
     * profile picture.
     */
    public static ArrayList<User> parseUser(String data, Context context) {
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject child = response.optJSONObject(i);
                User user = new User();
                user.setUsername(child.optString("username"));
                user.setId(child.optString("id"));
                user.setFirstName(child.optString("first_name"));
                user.setLastName(child.optString("last_name"));
                user.setProfile_pic(child.optString("profile_pic"));
                users.add(user);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return users;
    }
    /**
     * Each "results" entry holds a nested "to_user" object, and only that recipient side becomes a
     * User; the rest of the entry is ignored.
     */
    public static ArrayList<User> parseChatUser(String data, Context context){
        ArrayList<User> users = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject child = response.optJSONObject(i);
                User user = new User();
                user.setUsername(child.optJSONObject("to_user").optString("username"));
                user.setId(child.optJSONObject("to_user").optString("id"));
                user.setFirstName(child.optJSONObject("to_user").optString("first_name"));
                user.setLastName(child.optJSONObject("to_user").optString("last_name"));
                user.setProfile_pic(child.optJSONObject("to_user").optString("profile_pic"));
                users.add(user);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return users;
    }

    /**
     * Builds one ChatMessage per "results" entry, with the sender from "user", the recipient from
     * "to_user" and the text from "message".
     */
    public static ArrayList<ChatMessage> parseChatMessages(String data, FragmentActivity context) {
        ArrayList<ChatMessage> chatMessages = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray messages = response_wrapper.optJSONArray("results");
            for (int i = 0; i < messages.length(); i++) {
                JSONObject child = messages.optJSONObject(i);
                ChatMessage chatMessage = new ChatMessage();
                JSONObject userObject = child.optJSONObject("user");
                User userFrom = new User();
                userFrom.setUsername(userObject.optString("username"));
                userFrom.setId(userObject.optString("id"));
                userFrom.setFirstName(userObject.optString("first_name"));
                userFrom.setLastName(userObject.optString("last_name"));
                userFrom.setProfile_pic(userObject.optString("profile_pic"));
                JSONObject toUserObject = child.optJSONObject("to_user");
                User userTo = new User();
                userTo.setUsername(toUserObject.optString("username"));
                userTo.setId(toUserObject.optString("id"));
                userTo.setFirstName(toUserObject.optString("first_name"));
                userTo.setLastName(toUserObject.optString("last_name"));
                userTo.setProfile_pic(toUserObject.optString("profile_pic"));
                // getString throws a JSONException when "id" is missing, which stops the loop and
                // returns only the messages parsed before this one.
                userFrom.setId(userObject.getString("id"));
                chatMessage.setUserFrom(userFrom);
                chatMessage.setUserTo(userTo);
                chatMessage.setMessage(child.optString("message"));
                chatMessages.add(chatMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return chatMessages;
    }
    /**
     * Parses a single chat message sent as a bare object, reading the same sender, recipient and
     * text fields as parseChatMessages.
     */
    public static ChatMessage parseChatMessage(String data, FragmentActivity context){
        ChatMessage chatMessage = new ChatMessage();
        try {
            JSONObject child = new JSONObject(data);
            JSONObject userObject = child.optJSONObject("user");
            User userFrom = new User();
            userFrom.setUsername(userObject.optString("username"));
            userFrom.setId(userObject.optString("id"));
            userFrom.setFirstName(userObject.optString("first_name"));
            userFrom.setLastName(userObject.optString("last_name"));
            userFrom.setProfile_pic(userObject.optString("profile_pic"));
            JSONObject toUserObject = child.optJSONObject("to_user");
            User userTo = new User();
            userTo.setUsername(toUserObject.optString("username"));
            userTo.setId(toUserObject.optString("id"));
            userTo.setFirstName(toUserObject.optString("first_name"));
            userTo.setLastName(toUserObject.optString("last_name"));
            userTo.setProfile_pic(toUserObject.optString("profile_pic"));
            // A missing sender "id" throws here, so the returned message then has neither users
            // nor text set.
            userFrom.setId(userObject.getString("id"));
            chatMessage.setUserFrom(userFrom);
            chatMessage.setUserTo(userTo);
            chatMessage.setMessage(child.optString("message"));
        }catch (JSONException e){
            e.printStackTrace();
        }
        return chatMessage;
    }

    /**
     * Parses a single comment object into its text, id, creation time and author.
     */
    public static Comment parseComment(String comment_data, Context context) {
        Comment post_comment = new Comment();
        try {
            JSONObject comment = new JSONObject(comment_data);
            post_comment.setCommentText(comment.optString("comment"));
            post_comment.setId(comment.optString("id"));
            post_comment.setCreated(comment.optString("created"));
            User user = new User();
            // The nested "user" object is looked up again for each of the five author fields.
            user.setUsername(comment.optJSONObject("user").optString("username"));
            user.setId(comment.optJSONObject("user").optString("id"));
            user.setFirstName(comment.optJSONObject("user").optString("first_name"));
            user.setLastName(comment.optJSONObject("user").optString("last_name"));
            user.setProfile_pic(comment.optJSONObject("user").optString("profile_pic"));
            post_comment.setUser(user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return post_comment;
    }

    /**
     * Builds one Comment per "results" entry, reading the same fields as parseComment.
     */
    public static ArrayList<Comment> parseComments(String data, Context context) {
        ArrayList<Comment> comments = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                Comment post_comment = new Comment();
                JSONObject comment = response.optJSONObject(i);
                post_comment.setCommentText(comment.optString("comment"));
                post_comment.setId(comment.optString("id"));
                post_comment.setCreated(comment.optString("created"));
                User user = new User();
                user.setUsername(comment.optJSONObject("user").optString("username"));
                user.setId(comment.optJSONObject("user").optString("id"));
                user.setFirstName(comment.optJSONObject("user").optString("first_name"));
                user.setLastName(comment.optJSONObject("user").optString("last_name"));
                user.setProfile_pic(comment.optJSONObject("user").optString("profile_pic"));
                post_comment.setUser(user);
                comments.add(post_comment);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return comments;
    }

    /**
     * Builds one ExchangeItem per "results" entry; the price stays the string sent by the server
     * and is not converted to a number.
     */
    public static ArrayList<ExchangeItem> parseExchangeItem(String data, Context context) {
        ArrayList<ExchangeItem> exchangeItems = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject exchangeItem = response.optJSONObject(i);
                ExchangeItem exItem = new ExchangeItem();
                exItem.setId(exchangeItem.optString("id"));
                exItem.setTitle(exchangeItem.optString("title"));
                exItem.setPrice(exchangeItem.optString("price"));
                exItem.setDescription(exchangeItem.optString("description"));
                exItem.setPhoto1(exchangeItem.optString("photo1"));
                exItem.setPhoto2(exchangeItem.optString("photo2"));
                exItem.setPhoto3(exchangeItem.optString("photo3"));
                // The seller is read without an id, only name and profile picture; a missing
                // "user" throws and ends the loop, so only earlier items are returned.
                JSONObject jsonUser = exchangeItem.getJSONObject("user");
                User user = new User();
                user.setFirstName(jsonUser.optString("first_name"));
                user.setLastName(jsonUser.optString("last_name"));
                user.setProfile_pic(jsonUser.optString("profile_pic"));
                exItem.setUser(user);
                exchangeItems.add(exItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return exchangeItems;
    }

    /**
     * Parses one exchange item sent as a bare object; if "user" is missing, the item is returned
     * with its own fields but no user.
     */
    public static ExchangeItem parseSingleExchangeItem(String data, Context context) {
        ExchangeItem exItem = new ExchangeItem();
        try {
            JSONObject exchangeItem = new JSONObject(data);
            exItem.setId(exchangeItem.optString("id"));
            exItem.setTitle(exchangeItem.optString("title"));
            exItem.setPrice(exchangeItem.optString("price"));
            exItem.setDescription(exchangeItem.optString("description"));
            exItem.setPhoto1(exchangeItem.optString("photo1"));
            exItem.setPhoto2(exchangeItem.optString("photo2"));
            exItem.setPhoto3(exchangeItem.optString("photo3"));
            JSONObject jsonUser = exchangeItem.getJSONObject("user");
            User user = new User();
            user.setFirstName(jsonUser.optString("first_name"));
            user.setLastName(jsonUser.optString("last_name"));
            user.setProfile_pic(jsonUser.optString("profile_pic"));
            exItem.setUser(user);
        } catch (JSONException e){
            e.printStackTrace();
        }
        return exItem;
    }

    /**
     * Reads the same "results" shape and fields as parsePosts, but fills ElearningPost objects.
     */
    public static ArrayList<ElearningPost> parseElearningPosts(String data, Context context) {
        ArrayList<ElearningPost> posts = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject child = response.optJSONObject(i);
                ElearningPost post = new ElearningPost();
                post.setId(child.optString("id"));
                post.setPostDate(child.optString("created"));
                post.setImage1(child.optString("photo1"));
                post.setImage2(child.optString("photo2"));
                post.setImage3(child.optString("photo3"));
                post.setVideo_thumbnail(child.optString("video_thumbnail"));
                post.setPostText(child.optString("title"));
                post.setCreated(child.optString("created"));
                post.setModified(child.optString("modified"));
                post.setTagged(child.optString("tags"));
                post.setLikes(child.optInt("likes"));
                post.setViews(child.optInt("views"));
                post.setIs_liked_by_current_user(child.optBoolean("is_liked_by_current_user"));
                JSONObject jsonUser = child.getJSONObject("user");
                User user = new User();
                user.setId(jsonUser.optString("id"));
                user.setFirstName(jsonUser.optString("first_name"));
                user.setLastName(jsonUser.optString("last_name"));
                post.setUser(user);
                posts.add(post);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posts;
    }

    /**
     * Builds one JobPost per "results" entry, with dates and compensation kept as strings.
     */
    public static ArrayList<JobPost> parseJobPosts(String data, Context context){
        ArrayList<JobPost> jobPosts = new ArrayList<>();
        try {
            JSONObject response_wrapper = new JSONObject(data);
            JSONArray response = response_wrapper.optJSONArray("results");
            for (int i = 0; i < response.length(); i++) {
                JSONObject jobPostObject = response.optJSONObject(i);
                JobPost jobPost = new JobPost();
                jobPost.setId(jobPostObject.optString("id"));
                jobPost.setTitle(jobPostObject.optString("title"));
                jobPost.setDescription(jobPostObject.optString("description"));
                // These names are read from the job object itself, separately from the names in
                // the nested "user" read below.
                jobPost.setFirst_name(jobPostObject.optString("first_name"));
                jobPost.setLast_name(jobPostObject.optString("last_name"));
                jobPost.setLogo(jobPostObject.optString("logo"));
                jobPost.setStart_date(jobPostObject.optString("start_date"));
                jobPost.setEnd_date(jobPostObject.optString("end_date"));
                jobPost.setCompensation(jobPostObject.optString("compensation"));
                jobPost.setLocation(jobPostObject.optString("location"));
                jobPost.setCreated(jobPostObject.optString("created"));
                jobPost.setModified(jobPostObject.optString("modified"));
                // A missing "user" throws, so the list keeps only the job posts parsed before the
                // failing entry.
                JSONObject jsonUser = jobPostObject.getJSONObject("user");
                User user = new User();
                user.setId(jsonUser.optString("id"));
                user.setFirstName(jsonUser.optString("first_name"));
                user.setLastName(jsonUser.optString("last_name"));
                jobPost.setUser(user);
                jobPosts.add(jobPost);
            }
        }catch (JSONException e){
            e.printStackTrace();
        }
        return jobPosts;
    }

}
