/*
 * Feeds Parser hand-built JSON in the server's shapes and checks the models it returns. page wraps
 * items in a paged envelope whose results array each list parser reads. USER and POST are shared
 * fixtures that are nested in, or edited into, other items. Every parser call passes null as its
 * second argument.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brarobex.strike.models.ChatMessage;
import com.brarobex.strike.models.Comment;
import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.models.ExchangeItem;
import com.brarobex.strike.models.JobPost;
import com.brarobex.strike.models.User;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.utils.Parser;

import org.junit.Test;

import java.util.ArrayList;

/** Parser's public calls on the server's replies. */
public class ParserTest {

    /**
     * Shared user item; its id 7 and last name are what the nested-user checks look for.
     */
    private static final String USER = "{\"id\": 7, \"username\": \"nia\", \"first_name\": \"Nia\", \"last_name\": \"Blue\", \"profile_pic\": \"p.png\"}";
    /**
     * Shared post item with a nested USER. When a second post is needed, only the post's "id": 3
     * is replaced, because USER's id is 7.
     */
    private static final String POST = "{\"id\": 3, \"created\": \"2026-11-03T10:00:00\", \"modified\": \"2026-11-04T10:00:00\", "
            + "\"title\": \"Drum groove\", \"photo1\": \"http://h/v.mp4\", \"video_thumbnail\": \"http://h/v.jpg\", \"tags\": \"drums\", "
            + "\"likes\": 4, \"views\": 9, \"is_liked_by_current_user\": true, \"user\": " + USER + "}";

    /**
     * Builds the paged envelope with count equal to the number of items and next set to null. The
     * items are joined with commas, so calling page with none yields an empty results array.
     */
    private static String page(String... results) {
        return "{\"count\": " + results.length + ", \"next\": null, \"results\": [" + String.join(",", results) + "]}";
    }

    /**
     * Checks the field mapping: title reads as post text, photo1 as image1, numeric ids come back
     * as strings, and the nested user is parsed.
     */
    private static void assertPost(UserPost post) {
        assertEquals("3", post.getId());
        assertEquals("Drum groove", post.getPostText());
        assertEquals("http://h/v.mp4", post.getImage1());
        assertEquals("http://h/v.jpg", post.getVideo_thumbnail());
        assertEquals("2026-11-03T10:00:00", post.getCreated());
        assertEquals(4, post.getLikes());
        assertEquals(9, post.getViews());
        assertTrue(post.isIs_liked_by_current_user());
        assertEquals("7", post.getUser().getId());
        assertEquals("Blue", post.getUser().getLastName());
    }

    @Test
    public void postsPageSinglePostAndElearningPosts() {
        // Two posts in one page come back in order, and the replaced id shows that each item is
        // read on its own.
        ArrayList<UserPost> posts = Parser.parsePosts(page(POST, POST.replace("\"id\": 3", "\"id\": 4")), null);
        assertEquals(2, posts.size());
        assertPost(posts.get(0));
        assertEquals("4", posts.get(1).getId());

        assertPost(Parser.parseSinglePost(POST, null));

        // E-learning posts share the post mapping, so the same checks apply.
        ArrayList<ElearningPost> lessons = Parser.parseElearningPosts(page(POST), null);
        assertEquals(1, lessons.size());
        assertPost(lessons.get(0));
    }

    @Test
    public void anItemWithoutUserEndsEachList() {
        // Removing the user from one item stops list parsing at that item: the items before it are
        // kept, and it and all later items are dropped. A user-less first item therefore yields an
        // empty list, while a single post without a user still parses with a null user.
        String noUser = POST.replace(", \"user\": " + USER, "");
        assertEquals(1, Parser.parsePosts(page(POST, noUser, POST), null).size());
        assertEquals(0, Parser.parseElearningPosts(page(noUser, POST), null).size());
        // A job without a user also yields an empty list.
        String job = "{\"id\": 1, \"title\": \"Session guitarist\"}";
        assertEquals(0, Parser.parseJobPosts(page(job), null).size());
        UserPost single = Parser.parseSinglePost(noUser, null);
        assertEquals("Drum groove", single.getPostText());
        assertNull(single.getUser());
    }

    @Test
    public void comments() {
        // A comment's text comes from the comment key, and its nested user keeps its id as a
        // string.
        String comment = "{\"id\": 5, \"comment\": \"Lovely tone!\", \"created\": \"2026-11-14T12:00:00\", \"user\": " + USER + "}";
        ArrayList<Comment> comments = Parser.parseComments(page(comment), null);
        assertEquals(1, comments.size());
        assertEquals("Lovely tone!", comments.get(0).getCommentText());
        assertEquals("Nia", comments.get(0).getUser().getFirstName());
        assertEquals("7", comments.get(0).getUser().getId());
        Comment single = Parser.parseComment(comment, null);
        assertEquals("5", single.getId());
        assertEquals("nia", single.getUser().getUsername());
        assertEquals("7", single.getUser().getId());
    }

    @Test
    public void usersAndChatUsers() {
        ArrayList<User> users = Parser.parseUser(page(USER), null);
        assertEquals("7", users.get(0).getId());
        assertEquals("p.png", users.get(0).getProfile_pic());
        // For chat users, the partner is taken from to_user, not from user.
        ArrayList<User> partners = Parser.parseChatUser(page("{\"id\": 1, \"user\": {\"id\": 2}, \"to_user\": " + USER + "}"), null);
        assertEquals(1, partners.size());
        assertEquals("Nia", partners.get(0).getFirstName());
    }

    @Test
    public void chatMessagesCarrySenderAndRecipient() {
        // user becomes the sender and to_user the recipient.
        String message = "{\"message\": \"Hi\", \"user\": {\"id\": 2, \"first_name\": \"Ben\"}, \"to_user\": " + USER + "}";
        ArrayList<ChatMessage> messages = Parser.parseChatMessages(page(message, message.replace("Hi", "Bye")), null);
        assertEquals(2, messages.size());
        assertEquals("Ben", messages.get(0).getUserFrom().getFirstName());
        assertEquals("7", messages.get(0).getUserTo().getId());
        assertEquals("Bye", messages.get(1).getMessage());

        ChatMessage single = Parser.parseChatMessage(message, null);
        assertEquals("2", single.getUserFrom().getId());
        assertEquals("Hi", single.getMessage());
        // Dropping the sender's id makes the message unusable, so the list comes back empty.
        String noSenderId = message.replace("\"id\": 2, ", "");
        assertEquals(0, Parser.parseChatMessages(page(noSenderId), null).size());
    }

    @Test
    public void exchangeItems() {
        // The price stays a string, decimals included, exactly as sent.
        String item = "{\"id\": 9, \"title\": \"Guitar\", \"price\": \"120.50\", \"description\": \"Used\", \"user\": " + USER + "}";
        ArrayList<ExchangeItem> items = Parser.parseExchangeItem(page(item), null);
        assertEquals(1, items.size());
        assertEquals("120.50", items.get(0).getPrice());
        assertEquals("Nia", items.get(0).getUser().getFirstName());
        ExchangeItem single = Parser.parseSingleExchangeItem(item, null);
        assertEquals("Guitar", single.getTitle());
        assertEquals("9", single.getId());
    }

    @Test
    public void jobs() {
        // A job with every field and a nested user; each checked getter returns the value of the
        // key with the same name.
        String job = "{\"id\": 1, \"title\": \"Session guitarist\", \"description\": \"Acoustic tracks\", \"first_name\": \"Carla\", "
                + "\"last_name\": \"Diaz\", \"logo\": \"l.png\", \"start_date\": \"2027-01-15\", \"end_date\": \"2027-01-30\", "
                + "\"compensation\": \"800\", \"location\": \"Madrid\", \"user\": " + USER + "}";
        ArrayList<JobPost> jobs = Parser.parseJobPosts(page(job), null);
        assertEquals(1, jobs.size());
        JobPost parsed = jobs.get(0);
        assertEquals("Session guitarist", parsed.getTitle());
        assertEquals("Madrid", parsed.getLocation());
        assertEquals("2027-01-30", parsed.getEnd_date());
        assertEquals("Diaz", parsed.getLast_name());
        assertEquals("7", parsed.getUser().getId());
    }
}
