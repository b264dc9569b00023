/*
 * Drives whole screens against the seeded backend and checks what the user sees and what the
 * backend stores. Each test starts activities through the base class, taps views, lets the main
 * looper idle so replies arrive, then checks texts, list counts, toasts, started intents and
 * backend rows. Several tests follow one intent into the next screen by building that activity
 * from the intent the previous one started. Image tests serve small pictures of known widths from
 * a local server, so the tests can tell which picture ended up in a view.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.ui.CameraActivity;
import com.brarobex.strike.ui.CommentsFragment;
import com.brarobex.strike.ui.ElearningActivity;
import com.brarobex.strike.ui.ElearningDetailPlayerActivity;
import com.brarobex.strike.ui.ElearningListViewAll;
import com.brarobex.strike.ui.JobDetailsActivity;
import com.brarobex.strike.ui.JobsActivity;
import com.brarobex.strike.ui.LoginActivity;
import com.brarobex.strike.ui.MainActivity;
import com.brarobex.strike.ui.NotificationsActivity;
import com.brarobex.strike.ui.PlayerActivity;
import com.brarobex.strike.ui.SearchActivity;
import com.brarobex.strike.ui.ShareActivity;
import com.brarobex.strike.ui.VideoPreviewActivity;
import com.brarobex.strike.utils.Constants;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Search, player, e-learning, jobs, posting, notifications. */
public class ContentTest extends AppTestCase {

    @Test
    public void searchListsMatchingPostsAndOpensTheirComments() {
        SearchActivity search = start(SearchActivity.class);
        type(search, R.id.message, "guitar");
        ((EditText) search.findViewById(R.id.message)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // The seeded data holds two posts matching "guitar".
        assertEquals(2, count(search, R.id.recyclerView));
        assertEquals("Fingerstyle blues", ((TextView) row(search, R.id.recyclerView, 0).findViewById(R.id.tvPostText)).getText());

        row(search, R.id.recyclerView, 0).findViewById(R.id.comment).performClick();
        idle();
        assertTrue(search.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof CommentsFragment);
    }

    @Test
    public void playerShowsThePostPlaysItAndCountsTheView() throws Exception {
        MainActivity main = start(MainActivity.class);
        row(main, R.id.recyclerView, 0).performClick();
        // Keeps the controller, not just the activity, so the test can later send a configuration
        // change and run the pause-to-resume cycle.
        ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, nextStarted(main)).setup();
        idle();
        PlayerActivity player = screen.get();
        assertEquals("Fingerstyle blues", text(player, R.id.tvPostText));
        assertEquals("3 Likes", text(player, R.id.likes));
        assertEquals("Carla Diaz", text(player, R.id.tvUserName).trim());
        SimpleExoPlayer exo = ((PlayerView) player.findViewById(R.id.video_view)).getPlayer();
        assertEquals(Uri.parse(Constants.base_url + "media/post13.mp4"), exo.getMediaSource().getUri());
        assertTrue(exo.getPlayWhenReady());
        // Index 12 is the post opened here; its stored view count must read 24 once the player has
        // shown it.
        assertEquals(24, backend.rows("posts").get(12).getInt("views"));
        assertEquals(13, count(player, R.id.rvPosts));
        // The related list must still hold 13 rows after its fragment's view is rebuilt, so
        // rebuilding neither drops nor duplicates them.
        recreateView(player, R.id.containerPlayerPost);
        assertEquals(13, count(player, R.id.rvPosts));

        click(player, R.id.fullscreen);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        assertEquals(View.GONE, player.findViewById(R.id.otherThanPlayer).getVisibility());
        Configuration landscape = new Configuration(player.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Delivers the landscape configuration the system would send after rotation; back then has
        // to undo fullscreen, bringing back portrait, the hidden views and the wrap-content
        // height.
        screen.configurationChange(landscape);
        player.onBackPressed();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        assertEquals(View.VISIBLE, player.findViewById(R.id.otherThanPlayer).getVisibility());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player.findViewById(R.id.video_view).getLayoutParams().height);

        exo.seekTo(0, 5000);
        // A full pause, stop, start and resume may build a new player, which must reopen the same
        // media at the 5000 ms position seeked to before.
        screen.pause().stop().start().resume();
        SimpleExoPlayer again = ((PlayerView) player.findViewById(R.id.video_view)).getPlayer();
        assertEquals(Uri.parse(Constants.base_url + "media/post13.mp4"), again.getMediaSource().getUri());
        assertEquals(5000, again.getCurrentPosition());
    }

    @Test
    public void sharedPostLinksOpenThePlayer() {
        // Each of the four hosts must resolve to PlayerActivity through the manifest, and the host
        // is the assertion message so a failure names it.
        for (String host : new String[]{"www.videoshare.example", "www.video-likes.example", "www.app.example", "www.app-site.example"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + host + "/?postid=2"));
            link.setPackage(context().getPackageName());
            assertEquals(host, PlayerActivity.class.getName(),
                    context().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        PlayerActivity player = start(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videoshare.example/?postid=2")));
        assertEquals("Hip hop freestyle", text(player, R.id.tvPostText));
        assertEquals("Ben Okafor", text(player, R.id.tvUserName).trim());
        // postid 22 opens a lesson title, so a shared link can reach a lesson as well as a feed
        // post.
        PlayerActivity lesson = start(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app.example/?postid=22")));
        assertEquals("Footwork drills", text(lesson, R.id.tvPostText));
    }

    @Test
    public void playerAndItsListLikeCommentAndShare() throws Exception {
        loginAs("asha@example.com", "asha123");
        // No post has id 99, so every action button on this screen must do nothing rather than
        // start another screen.
        PlayerActivity gone = start(PlayerActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videoshare.example/?postid=99")));
        for (int id : new int[]{R.id.like, R.id.share, R.id.comment, R.id.profile_image, R.id.hire}) {
            click(gone, id);
            assertNull(nextStarted(gone));
        }
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.videoshare.example/?postid=2"));
        PlayerActivity player = start(PlayerActivity.class, link);
        click(player, R.id.like);
        assertEquals("Post Liked", toast());
        // A second like of the same post is refused with its own toast.
        click(player, R.id.like);
        assertEquals("Post Already Liked", toast());

        View first = row(player, R.id.rvPosts, 0);
        first.findViewById(R.id.like).performClick();
        idle();
        assertEquals("Post Liked", toast());
        // The first related row is post 13, stored at index 12, whose likes become 4.
        assertEquals(4, backend.rows("posts").get(12).getInt("likes"));
        wait(1100);
        // After 1100 ms the last tap sound has played to its end.
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(sounds.size() - 1).getState());

        first.findViewById(R.id.share).performClick();
        Intent share = nextStarted(player);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        ShareActivity shareActivity = start(ShareActivity.class, share);
        // ShareActivity starts a chooser; its wrapped send intent carries a link ending in the
        // post's id, and ShareActivity finishes itself.
        Intent send = nextStarted(shareActivity).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?postid=13"));
        assertTrue(shareActivity.isFinishing());

        first.findViewById(R.id.comment).performClick();
        idle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.mainContent) instanceof CommentsFragment);
    }

    @Test
    public void elearningRowsViewAllLikeAndPlay() throws Exception {
        // The fast picture goes to the item listed first and the slow one to the second, as the
        // recycling check expects.
        Pictures small = new Pictures();
        backend.rows("elearning").get(1).put("video_thumbnail", small.url("fast.png"));
        backend.rows("elearning").get(0).put("video_thumbnail", small.url("slow.png"));
        ElearningActivity learn = start(ElearningActivity.class);
        small.assertRecycledRowKeepsItsPicture(learn, R.id.rvLearningList, R.id.image);
        // The four category lists each hold two lessons.
        int[] rows = {R.id.rvLearningList, R.id.rvLearningListDancer, R.id.rvLearningListMusician, R.id.rvLearningListFitness};
        for (int id : rows) {
            assertEquals(2, count(learn, id));
        }
        // A second picture server, because the first one is stopped once its check ends.
        Pictures wide = new Pictures();
        backend.rows("elearning").get(3).put("video_thumbnail", wide.url("fast.png"));
        backend.rows("elearning").get(2).put("video_thumbnail", wide.url("slow.png"));
        click(learn, R.id.viewAllDancing);
        ElearningListViewAll all = start(ElearningListViewAll.class, nextStarted(learn));
        assertEquals(2, count(all, R.id.rvLearningList));
        assertEquals("Learning to freestyle", ((TextView) row(all, R.id.rvLearningList, 0).findViewById(R.id.tvPostText)).getText());
        wide.assertRecycledRowKeepsItsPicture(all, R.id.rvLearningList, R.id.image);

        // Login comes after both screens are open, so each like has to use the key stored at the
        // time of the tap.
        loginAs("asha@example.com", "asha123");
        row(all, R.id.rvLearningList, 0).findViewById(R.id.like).performClick();
        idle();
        assertEquals("Post Liked", toast());
        wait(1100);
        assertEquals(ShadowMediaPlayer.State.END, sounds.get(sounds.size() - 1).getState());
        row(learn, R.id.rvLearningList, 0).findViewById(R.id.like).performClick();
        idle();
        assertEquals("Post Liked", toast());
        // Liking the first row of the main learning screen raises that lesson's stored likes to 2.
        assertEquals(2, backend.rows("elearning").get(1).getInt("likes"));

        row(learn, R.id.rvLearningList, 0).findViewById(R.id.image).performClick();
        Intent play = nextStarted(learn);
        // The lesson reaches the detail player as a serialized ElearningPost under "path".
        assertTrue(play.getSerializableExtra("path") instanceof ElearningPost);
        ElearningDetailPlayerActivity detail = start(ElearningDetailPlayerActivity.class, play);
        assertEquals("Finding your range", text(detail, R.id.tvPostText));
    }

    @Test
    public void jobsByCategoryAndTheirDetails() throws Exception {
        Pictures logos = new Pictures();
        backend.rows("jobs").get(4).put("logo", logos.url("fast.png"));
        backend.rows("jobs").get(3).put("logo", logos.url("slow.png"));
        JobsActivity jobs = start(JobsActivity.class);
        assertEquals(5, count(jobs, R.id.rvLearningList));
        logos.assertRecycledRowKeepsItsPicture(jobs, R.id.rvLearningList, R.id.image);
        // From here requests wait unanswered, so the list can be checked while the category
        // request is still pending.
        List<Runnable> held = holdRequests();
        jobs.findViewById(R.id.musician).performClick();
        // Picking a category empties the list before its reply arrives, so the old jobs never show
        // under the new category.
        assertEquals(0, shownRows(jobs, R.id.rvLearningList));
        answer(held);
        // Once the reply arrives, the musician category holds a single job, whose details screen
        // shows its title, location and poster.
        assertEquals(1, count(jobs, R.id.rvLearningList));
        row(jobs, R.id.rvLearningList, 0).performClick();
        JobDetailsActivity details = start(JobDetailsActivity.class, nextStarted(jobs));
        assertEquals("Session guitarist", text(details, R.id.tvPostText));
        assertEquals("Location: Madrid", text(details, R.id.location));
        assertEquals("Posted by Carla Diaz", text(details, R.id.postedBy));
    }

    @Test
    public void newPostIsPreviewedUploadedAndInTheFeed() throws Exception {
        loginAs("ben@example.com", "ben123");
        CameraActivity camera = start(CameraActivity.class);
        click(camera, R.id.post);
        // Posting before any media is chosen is refused with a toast.
        assertEquals("Record, take or pick a video or photo first", toast());

        click(camera, R.id.recordVideo);
        Intent record = nextStarted(camera);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Returns a temporary .mp4 file as the recording's result, and the camera screen passes
        // its Uri on to the preview under "video".
        shadowOf(camera).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        Intent preview = nextStarted(camera);
        assertEquals(Uri.fromFile(video), preview.getParcelableExtra("video"));

        VideoPreviewActivity previewActivity = start(VideoPreviewActivity.class, preview);
        // A MediaPlayer reporting a 640 by 360 video, handed to the preview's prepared listener so
        // the screen can show the size.
        MediaPlayer media = new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }
        };
        shadowOf((VideoView) previewActivity.findViewById(R.id.video)).getOnPreparedListener().onPrepared(media);
        assertTrue(texts(previewActivity.findViewById(R.id.actualResolution)).contains("640 x 360"));

        click(camera, R.id.post);
        // A post without a title is refused; with one it uploads and the camera screen closes.
        assertEquals("Enter a title", toast());
        type(camera, R.id.title, "My first clip");
        click(camera, R.id.post);
        assertEquals("Post uploaded", toast());
        assertTrue(camera.isFinishing());

        MainActivity main = start(MainActivity.class);
        View newest = row(main, R.id.recyclerView, 0);
        // The new post is the first row of the feed, shown under the name of the user logged in
        // here.
        assertEquals("My first clip", ((TextView) newest.findViewById(R.id.tvPostText)).getText());
        assertEquals("Ben Okafor", ((TextView) newest.findViewById(R.id.tvUserName)).getText());
    }

    @Test
    public void photoFromTheCameraAppIsPostedAsAPhoto() throws Exception {
        loginAs("asha@example.com", "asha123");
        CameraActivity camera = start(CameraActivity.class);
        click(camera, R.id.takePhoto);
        Intent capture = nextStarted(camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Intent result = new Intent().putExtra("data", Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888));
        shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, result);
        // A captured photo goes straight back to the camera screen; no preview screen is started.
        assertNull(nextStarted(camera));

        type(camera, R.id.title, "Backstage");
        click(camera, R.id.post);
        assertEquals("Post uploaded", toast());
        // The new post is appended at index 13 with the entered title and the photo post type.
        JSONObject post = backend.rows("posts").get(13);
        assertEquals("Backstage", post.getString("title"));
        assertEquals("photo", post.getString("posttype"));

        MainActivity main = start(MainActivity.class);
        ImageView image = (ImageView) row(main, R.id.recyclerView, 0).findViewById(R.id.image);
        // The placeholder is square; the posted picture is twice as wide as it is high.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Waits up to 500 rounds for the 16 by 8 picture to replace the placeholder, since loading
        // runs off the main thread.
        for (int i = 0; i < 500 && shown.getWidth() != 2 * shown.getHeight(); i++) {
            Thread.sleep(10);
            wait(20);
            shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        }
        assertEquals(2 * shown.getHeight(), shown.getWidth());
        row(main, R.id.recyclerView, 0).findViewById(R.id.share).performClick();
        Intent send = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        // Sharing a photo post sends an image type and a link ending in the new post's id.
        assertEquals("image/*", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("?postid=" + post.getString("id")));
    }

    @Test
    public void notificationsBottomNavigation() throws Exception {
        NotificationsActivity screen = start(NotificationsActivity.class);
        BottomNavigationView navigation = (BottomNavigationView) screen.findViewById(R.id.navigation);
        navigation.setSelectedItemId(R.id.navigation_profile);
        // With nobody logged in during this test, the profile item opens the login screen.
        assertEquals(LoginActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
        navigation.setSelectedItemId(R.id.navigation_home);
        // Home closes the notifications screen instead of starting another one.
        assertTrue(screen.isFinishing());

        NotificationsActivity again = start(NotificationsActivity.class);
        ((BottomNavigationView) again.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_dashboard);
        assertEquals(CameraActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
        // Dashboard starts exactly one screen, the camera, and closes notifications.
        assertNull(nextStarted(again));
    }
}
