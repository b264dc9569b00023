/*
 * Covers profile screens: opening another artist's profile from a feed avatar, hiring them, the
 * signed-in user's own profile and logout, choosing a feed category, and editing the profile.
 * Intents taken from nextStarted are passed straight to start, so each screen runs exactly as the
 * previous one launched it. Two tests drive activity lifecycles by hand with ActivityController.
 * One checks that late responses are dropped after destruction, the other that the profile reloads
 * when the user returns from editing.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.brarobex.strike.ui.CategorySelectinActivity;
import com.brarobex.strike.ui.HireActivity;
import com.brarobex.strike.ui.MainActivity;
import com.brarobex.strike.ui.ProfileSettingsActivity;
import com.brarobex.strike.ui.UpdateProfile;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** Another artist's profile, hiring, one's own profile, feed category, profile editing. */
public class ProfileTest extends AppTestCase {

    @Test
    public void avatarOpensTheArtistsProfileWithAHireButton() {
        MainActivity main = start(MainActivity.class);
        // The second feed row's avatar opens the profile of user 2 with self set to false.
        // getBooleanExtra defaults to true here, so false must be put in explicitly.
        row(main, R.id.recyclerView, 1).findViewById(R.id.profile_image).performClick();
        Intent intent = nextStarted(main);
        assertEquals("2", intent.getStringExtra("userId"));
        assertFalse(intent.getBooleanExtra("self", true));

        // For another user the edit button reads Hire, and the counts and the 4-post list come
        // from that user. Recreating the posts container keeps 4 rows.
        ProfileSettingsActivity profile = start(ProfileSettingsActivity.class, intent);
        assertEquals("Ben Okafor", text(profile, R.id.name));
        assertEquals("Street and contemporary dancer", text(profile, R.id.bio));
        assertEquals("Hire", text(profile, R.id.editProfile));
        assertEquals("4", text(profile, R.id.postCount));
        assertEquals("6", text(profile, R.id.likeCount));
        assertEquals("66", text(profile, R.id.viewsCount));
        assertEquals(4, count(profile, R.id.rvPosts));
        recreateView(profile, R.id.fragmentPostContainer);
        assertEquals(4, count(profile, R.id.rvPosts));

        // Hire starts HireActivity for the same user id.
        click(profile, R.id.editProfile);
        Intent hire = nextStarted(profile);
        assertEquals(HireActivity.class.getName(), hire.getComponent().getClassName());
        assertEquals("2", hire.getStringExtra("userId"));
    }

    @Test
    public void postsArrivingAfterTheProfileClosedAreDropped() {
        // Held requests are released one at a time until the posts fragment attaches. remove(0)
        // throws if the list runs out first.
        List<Runnable> requests = holdRequests();
        Intent intent = new Intent(context(), ProfileSettingsActivity.class).putExtra("userId", "2").putExtra("self", false);
        ActivityController<ProfileSettingsActivity> profile = Robolectric.buildActivity(ProfileSettingsActivity.class, intent).setup();
        Fragment posts = null;
        while (posts == null) {
            requests.remove(0).run();
            idle();
            posts = profile.get().getSupportFragmentManager().findFragmentById(R.id.fragmentPostContainer);
        }
        // After the activity is destroyed, the remaining responses are answered, and the fragment
        // must still be detached, so the late data did not bring it back.
        profile.pause().stop().destroy();
        answer(requests);
        assertNull(posts.getActivity());
    }

    /**
     * Opens the date picker behind the given field, sets the date and confirms with the positive
     * button. The month is zero-based, as DatePickerDialog expects.
     */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void hireFormSendsTheRequestOnceEveryFieldIsFilled() throws Exception {
        MainActivity main = start(MainActivity.class);
        row(main, R.id.recyclerView, 1).findViewById(R.id.hire).performClick();
        HireActivity hire = start(HireActivity.class, nextStarted(main));
        // The hire button on the second row opens the form addressed to that artist.
        assertEquals("Hire Ben", text(hire, R.id.nameTv));

        type(hire, R.id.firstName, "Asha");
        type(hire, R.id.lastName, "Rao");
        type(hire, R.id.totalCompensation, "500");
        type(hire, R.id.description, "Two shows in January");
        // Month 0 from the picker shows as month 1 in the field, as day-month-year without
        // padding.
        pickDate(hire, R.id.startDate, 2027, 0, 10);
        pickDate(hire, R.id.endDate, 2027, 0, 12);
        assertEquals("10-1-2027", text(hire, R.id.startDate));
        // With every field filled except email, the form is refused and nothing reaches the
        // backend hires table.
        click(hire, R.id.submithire);
        assertEquals("Enter Email", toast());
        assertTrue(backend.rows("hires").isEmpty());

        // Once email is added, the request is stored for user 2 with the typed last name and end
        // date, and the form finishes.
        type(hire, R.id.email, "asha@example.com");
        click(hire, R.id.submithire);
        assertEquals("Request successfully sent to the artist", toast());
        assertTrue(hire.isFinishing());
        JSONObject stored = backend.rows("hires").get(0);
        assertEquals("2", stored.getString("user"));
        assertEquals("Rao", stored.getString("last_name"));
        assertEquals("12-1-2027", stored.getString("end_date"));
    }

    @Test
    public void ownProfileShowsTheUserAndLogsOut() throws Exception {
        loginAs("asha@example.com", "asha123");
        // The signed-in user's own profile shows Edit Profile instead of Hire, along with their 5
        // posts.
        ProfileSettingsActivity profile = start(ProfileSettingsActivity.class);
        assertEquals("Asha Rao", text(profile, R.id.name));
        assertEquals("Edit Profile", text(profile, R.id.editProfile));
        assertEquals("5", text(profile, R.id.postCount));

        click(profile, R.id.editProfile);
        assertEquals(UpdateProfile.class.getName(), nextStarted(profile).getComponent().getClassName());
        click(profile, R.id.changeCategory);
        assertEquals(CategorySelectinActivity.class.getName(), nextStarted(profile).getComponent().getClassName());

        // Logout clears the stored key, starts home and finishes the profile.
        ProfileSettingsActivity again = start(ProfileSettingsActivity.class);
        click(again, R.id.logout);
        assertEquals("", pref("key"));
        assertEquals(MainActivity.class.getName(), nextStarted(again).getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void chosenCategoryFiltersTheHomeFeed() {
        CategorySelectinActivity choose = start(CategorySelectinActivity.class);
        // Choosing music stores it as the category, and home started from that intent shows the 3
        // music posts.
        click(choose, R.id.music);
        assertEquals("music", pref("category"));
        MainActivity main = start(MainActivity.class, nextStarted(choose));
        assertEquals(3, count(main, R.id.recyclerView));
    }

    @Test
    public void editedBioAndPhotoShowOnTheProfileOnReturn() throws Exception {
        loginAs("ben@example.com", "ben123");
        // The profile is set up and its edit button opens UpdateProfile. The profile is then
        // paused and stopped, as it would be while the editor covers it.
        ActivityController<ProfileSettingsActivity> profile = Robolectric.buildActivity(ProfileSettingsActivity.class).setup();
        idle();
        click(profile.get(), R.id.editProfile);
        UpdateProfile edit = start(UpdateProfile.class, nextStarted(profile.get()));
        profile.pause().stop();
        assertEquals("Street and contemporary dancer", text(edit, R.id.about));

        // The photo button starts a pick intent, and the result hands back a file Uri pointing to
        // a drawable in the source tree.
        click(edit, R.id.profile_image);
        Intent pick = nextStarted(edit);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File("src/main/res/drawable/user.png");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        type(edit, R.id.about, "Dancer and teacher");
        // Saving stores the photo under media/ for backend user row 1 and finishes the editor.
        click(edit, R.id.save);
        assertTrue(edit.isFinishing());
        assertTrue(backend.rows("users").get(1).getString("photo1").startsWith("media/"));

        // Restarting and resuming the profile must reload it, so the new bio appears.
        profile.restart().resume();
        idle();
        assertEquals("Dancer and teacher", text(profile.get(), R.id.bio));
    }
}
