/*
 * Drives the home screen and its sibling activities under Robolectric against the backend field
 * shared with AppTestCase, and checks rows, toasts, started intents and backend table rows. Each
 * test starts a screen, acts on views by id or by text, and calls idle or wait between steps. It
 * then checks what the screen shows, which activity the next started intent names, and what the
 * backend stored. Tests that need a signed-in user call loginAs before acting. The rest run logged
 * out, where liking, posting and profile actions lead to the login screen instead.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.view.View;
import android.widget.TextView;

import com.brarobex.strike.ui.CameraActivity;
import com.brarobex.strike.ui.CommentsFragment;
import com.brarobex.strike.ui.ElearningActivity;
import com.brarobex.strike.ui.JobsActivity;
import com.brarobex.strike.ui.LoginActivity;
import com.brarobex.strike.ui.MainActivity;
import com.brarobex.strike.ui.ProfileSettingsActivity;
import com.brarobex.strike.ui.SearchActivity;
import com.brarobex.strike.ui.UserPostListFragment;
import com.brarobex.strike.utils.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The home screen: feed, update check, tour, navigation, like, comments, share. */
public class FeedTest extends AppTestCase {

    /**
     * Reads the post text of the first feed row, which the tests use to check newest-first order
     * and tab filtering.
     */
    private static String firstTitle(MainActivity main) {
        return ((TextView) row(main, R.id.recyclerView, 0).findViewById(R.id.tvPostText)).getText().toString();
    }

    /**
     * Scrolls the feed to its end so the next page is requested. The scroller is first measured
     * and laid out at a fixed 320 by 400 size, so its child has a measured height to scroll to.
     * NestedScrollView clamps scrollTo to its range, so scrolling to the child's full height lands
     * exactly on the bottom edge.
     */
    private static void scrollToBottom(MainActivity main) {
        NestedScrollView scroller = (NestedScrollView) main.findViewById(R.id.nestedScroll);
        scroller.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        scroller.layout(0, 0, 320, 400);
        scroller.scrollTo(0, scroller.getChildAt(0).getMeasuredHeight());
        idle();
    }

    @Test
    public void feedPagesNewestFirstUntilTheLastPage() {
        MainActivity main = start(MainActivity.class);
        // The first page holds 10 posts, and recreating the container's view must neither add nor
        // lose rows.
        assertEquals(10, count(main, R.id.recyclerView));
        assertEquals("Fingerstyle blues", firstTitle(main));
        recreateView(main, R.id.container);
        assertEquals(10, count(main, R.id.recyclerView));

        // Reaching the bottom appends the last page, giving 10 + 3 = 13 rows. A second bottom
        // scroll must leave 13, so nothing is fetched past the last page.
        scrollToBottom(main);
        assertEquals(13, count(main, R.id.recyclerView));
        scrollToBottom(main);
        assertEquals(13, count(main, R.id.recyclerView));

        ((NestedScrollView) main.findViewById(R.id.nestedScroll)).scrollTo(0, 0);
        // While requests are held, a refresh empties the list at once (0 shown rows). Only once
        // the held replies are answered does it refill, with just the first 10, so earlier pages
        // are not kept.
        UserPostListFragment feed = (UserPostListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        List<Runnable> held = holdRequests();
        feed.onRefresh();
        assertEquals(0, shownRows(main, R.id.recyclerView));
        answer(held);
        assertEquals(10, count(main, R.id.recyclerView));
    }

    @Test
    public void recreatedHomeKeepsOneFeedAndAResumeAsksNoPermissionAgain() {
        // Camera permission is denied so that starting the home screen leads to a permission
        // request.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        Object asked = shadowOf(home.get()).getLastRequestedPermission();
        assertNotNull(asked);
        // Pausing and resuming must not ask again: the last requested permission stays the very
        // same object.
        home.pause().resume();
        assertSame(asked, shadowOf(home.get()).getLastRequestedPermission());

        // After recreation the fragment manager must hold exactly one feed fragment rather than a
        // restored one plus a new one, and it still shows the first page of 10.
        home.recreate();
        idle();
        int feeds = 0;
        for (Fragment fragment : home.get().getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UserPostListFragment) feeds++;
        }
        assertEquals(1, feeds);
        assertEquals(10, count(home.get(), R.id.recyclerView));
    }

    @Test
    public void categoryTabsFilterTheFeedAndARefreshKeepsTheTab() {
        MainActivity main = start(MainActivity.class);
        // The dancer tab narrows the feed to 3 posts and moves the underline from the for-you tab
        // to itself. A refresh then reloads the same 3 rather than the unfiltered feed.
        click(main, R.id.dancer);
        assertEquals(3, count(main, R.id.recyclerView));
        assertEquals("Contemporary solo", firstTitle(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.dancerUnderline).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.forYouUnderline).getVisibility());

        ((UserPostListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).onRefresh();
        idle();
        assertEquals(3, count(main, R.id.recyclerView));
        assertEquals("Contemporary solo", firstTitle(main));
    }

    @Test
    public void bannersNeedALoginAndLinksOpenTheSocialPages() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Logged out, the banner shows the login toast and then starts the login screen.
        click(main, R.id.banner);
        assertEquals("You must login first before creating a post", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // The social link opens its page through an intent whose data is the page address.
        click(main, R.id.facebook);
        assertEquals("https://www.social.example/app-page/", nextStarted(main).getDataString());

        // Once logged in, the second banner goes straight to the camera.
        loginAs("asha@example.com", "asha123");
        click(main, R.id.banner2);
        assertEquals(CameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void newerVersionOnTheServerShowsTheUpdatePopup() {
        MainActivity main = start(MainActivity.class);
        // The seeded update row carries a version newer than the app, so starting home shows the
        // popup with its what's-new text. The popup's signup button fires a view intent.
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        assertTrue(((TextView) popup.findViewById(R.id.whatsnew)).getText().toString().contains("Jobs and e-learning are here."));
        popup.findViewById(R.id.signup).performClick();
        assertEquals(Intent.ACTION_VIEW, nextStarted(main).getAction());
    }

    @Test
    public void updateNoNewerThanTheAppShowsNoPopup() throws Exception {
        // Lowering the first update row's version to 1 must suppress the popup entirely.
        backend.rows("updates").get(0).put("updated_version", 1);
        start(MainActivity.class);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tourPlaysThreeStepsOncePerInstall() {
        // Each of the three steps appears after a 500 ms wait and is dismissed with GOT IT. After
        // the third, no GOT IT remains, and a fresh home screen shows no tour, so completion
        // outlives the activity.
        MainActivity main = start(MainActivity.class);
        String[] steps = {"Make a strong online presence", "Sharpen your skill-set", "Get Hired!"};
        for (String step : steps) {
            wait(500);
            String screen = texts(main.getWindow().getDecorView());
            assertTrue(screen, screen.contains(step));
            clickText(main, "GOT IT");
        }
        assertFalse(texts(main.getWindow().getDecorView()).contains("GOT IT"));

        MainActivity again = start(MainActivity.class);
        wait(500);
        assertFalse(texts(again.getWindow().getDecorView()).contains("GOT IT"));
    }

    /**
     * Clicks the first view in the window that matches the text. findViewsWithText matches
     * TextViews whose text contains the string, ignoring case. get(0) throws if nothing matches.
     */
    private static void clickText(MainActivity main, String text) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        idle();
    }

    @Test
    public void homeBarsOpenEachScreenAndGateProfileAndPosting() throws Exception {
        MainActivity main = start(MainActivity.class);
        // ids and screens are parallel arrays: clicking ids[i] must start screens[i]. While logged
        // out, both profile entries lead to the login screen.
        int[] ids = {R.id.search, R.id.searchTop, R.id.elearnngBottom, R.id.jobsBottom, R.id.profileBottom, R.id.user};
        Class<?>[] screens = {SearchActivity.class, SearchActivity.class, ElearningActivity.class, JobsActivity.class, LoginActivity.class, LoginActivity.class};
        for (int i = 0; i < ids.length; i++) {
            click(main, ids[i]);
            assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
        }
        // The add button is gated: it shows the login toast and starts nothing.
        click(main, R.id.addBottom);
        assertEquals("You must login first before creating a post", toast());
        assertNull(nextStarted(main));

        // After login, posting opens the camera and the profile button opens the profile screen
        // instead of login.
        loginAs("asha@example.com", "asha123");
        click(main, R.id.addNew);
        assertEquals(CameraActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        click(main, R.id.profileBottom);
        assertEquals(ProfileSettingsActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    @Test
    public void otherScreensBarsGoHomeAndAcross() throws Exception {
        // From the e-learning bar, jobs opens directly and posting is gated the same way as on
        // home.
        ElearningActivity learn = start(ElearningActivity.class);
        click(learn, R.id.jobsBottom);
        assertEquals(JobsActivity.class.getName(), nextStarted(learn).getComponent().getClassName());
        click(learn, R.id.addBottom);
        assertEquals("You must login first before creating a post", toast());

        JobsActivity jobs = start(JobsActivity.class);
        click(jobs, R.id.profileBottom);
        assertEquals(LoginActivity.class.getName(), nextStarted(jobs).getComponent().getClassName());
        // The home button on jobs finishes the activity rather than starting home.
        click(jobs, R.id.homeBottom);
        assertTrue(jobs.isFinishing());

        loginAs("asha@example.com", "asha123");
        // On the signed-in profile screen, switching to e-learning both starts it and finishes the
        // profile.
        ProfileSettingsActivity profile = start(ProfileSettingsActivity.class);
        click(profile, R.id.elearnngBottom);
        assertEquals(ElearningActivity.class.getName(), nextStarted(profile).getComponent().getClassName());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void likeOncePerUserAndOnlyWhenLoggedIn() throws Exception {
        MainActivity main = start(MainActivity.class);
        // Logged out, liking the first row is refused with a toast, and the login screen starts.
        row(main, R.id.recyclerView, 0).findViewById(R.id.like).performClick();
        idle();
        assertEquals("You must login first", toast());
        assertEquals(LoginActivity.class.getName(), nextStarted(main).getComponent().getClassName());

        // Logged in, a like raises the first row from 3 to 4 likes, both on screen and in backend
        // posts row 12, which is the row behind the first feed item.
        loginAs("ben@example.com", "ben123");
        row(main, R.id.recyclerView, 0).findViewById(R.id.like).performClick();
        idle();
        assertEquals("Post Liked", toast());
        assertEquals("4 Likes", ((TextView) row(main, R.id.recyclerView, 0).findViewById(R.id.likes)).getText());
        assertEquals(4, backend.rows("posts").get(12).getInt("likes"));

        // A second like by the same user only toasts and leaves the stored count at 4.
        row(main, R.id.recyclerView, 0).findViewById(R.id.like).performClick();
        idle();
        assertEquals("Post Already Liked", toast());
        assertEquals(4, backend.rows("posts").get(12).getInt("likes"));
    }

    @Test
    public void commentsListAndSendWithEmptyTextIgnored() throws Exception {
        loginAs("ben@example.com", "ben123");
        MainActivity main = start(MainActivity.class);
        // The comment button on the first row swaps in the comments fragment, which lists that
        // post's 2 seeded comments in order.
        row(main, R.id.recyclerView, 0).findViewById(R.id.comment).performClick();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof CommentsFragment);
        assertEquals(2, count(main, R.id.rvComments));
        assertEquals("Lovely tone!", ((TextView) row(main, R.id.rvComments, 0).findViewById(R.id.commentTv)).getText());

        // Sending with the field empty stores nothing: the comments table keeps its 2 rows.
        click(main, R.id.sendComment);
        assertEquals(2, backend.rows("comments").size());

        // A typed comment is appended as the third row under the signed-in user's name and stored
        // with user id 2, and the input field is cleared.
        type(main, R.id.etComment, "Great bends");
        click(main, R.id.sendComment);
        assertEquals(3, count(main, R.id.rvComments));
        View sent = row(main, R.id.rvComments, 2);
        assertEquals("Great bends", ((TextView) sent.findViewById(R.id.commentTv)).getText());
        assertEquals("Ben", ((TextView) sent.findViewById(R.id.usernmae)).getText());
        assertEquals("Great bends", backend.rows("comments").get(2).getString("comment"));
        assertEquals("2", backend.rows("comments").get(2).getString("user"));
        assertEquals("", text(main, R.id.etComment));

        // Another user comments meanwhile; the list, made again, shows the post's comments once.
        okhttp3.RequestBody other = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("userpost", "13").addFormDataPart("comment", "Encore!").build();
        // Posts a comment on post 13 directly over HTTP with the other account's token, outside
        // the app, so the rebuilt list must pick it up from the server.
        new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(Constants.base_url + "api/v1/comment/")
                .header("Authorization", "Token " + keyOf("asha@example.com", "asha123")).post(other).build()).execute().close();
        recreateView(main, R.id.mainContent);
        assertEquals(4, count(main, R.id.rvComments));
        assertEquals("Encore!", ((TextView) row(main, R.id.rvComments, 3).findViewById(R.id.commentTv)).getText());
    }

    @Test
    public void shareSendsTheTextWithThePostId() {
        MainActivity main = start(MainActivity.class);
        // Share opens a chooser wrapping an ACTION_SEND whose text ends with the query naming post
        // 13, the first feed row.
        row(main, R.id.recyclerView, 0).findViewById(R.id.share).performClick();
        Intent chooser = nextStarted(main);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?postid=13"));
    }
}
