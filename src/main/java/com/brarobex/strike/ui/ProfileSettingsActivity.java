/*
 * Shows a user's profile screen, either the signed-in user's own or another user's, chosen by the
 * "self" and "userId" intent extras. onCreate picks the endpoints and then starts a user request
 * and a profile request. processResponse stores each raw body in a shared field, and postexecute
 * parses that field according to which URL finished. The user reply sets the name and id and adds
 * a MyPosts fragment for that id. The profile reply fills in the photo, bio, views and likes. For
 * another user, the top button opens a hire screen, and a bottom-sheet hire form posts JSON to the
 * hire endpoint.
 */
package com.brarobex.strike.ui;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.login.LoginManager;
import com.flipboard.bottomsheet.BottomSheetLayout;
import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the network callback for all three endpoints and as the MyPosts fragment's listener for
 * post-count updates.
 */
public class ProfileSettingsActivity extends AppCompatActivity implements Callbacks, MyPosts.UpdateUserData {


    private BottomSheetLayout bottomsheet;
    private CircleImageView profile_image, profile_image_hire;
    private ImageView back;
    private TextView editProfile, bio;
    /**
     * Raw body of the last response read in processResponse; postexecute parses this field rather
     * than the Response object it receives.
     */
    private String body;
    private TextView  postCount;
    private TextView  likesCount;
    private TextView  viewsCount;
    private Button submithire;
    private TextView nameTv;
    /**
     * Full display name and photo URL; both stay null until the user and profile replies are
     * handled, and both are passed on to the hire screen and the hire form.
     */
    private String name;
    private String imagePath;

    /**
     * Home closes this screen with no animation, dashboard opens the camera and closes this
     * screen, and profile is consumed with no action. Any other item returns false, so it is not
     * marked as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                case R.id.navigation_dashboard:
                    Intent intent = new Intent(ProfileSettingsActivity.this, CameraActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                    return true;
                case R.id.navigation_profile:

                    return true;
            }
            return false;
        }

    };
    /**
     * Default endpoints for the signed-in user; onCreate swaps them for id-based URLs when viewing
     * someone else. postexecute tells replies apart by comparing the request URL with these
     * fields, so the URLs must stay distinct.
     */
    private String url_get_user = Constants.base_url + "api/v1/users/?format=json&show_self=true";
    private String url_get_profile =  Constants.base_url + "api/v1/user-profile/";
    /**
     * True unless the intent passes self=false; it decides the endpoints, the button label, the
     * click actions and how the user JSON is read.
     */
    private boolean isSelfProfilePage = true;
    private boolean isLoadingUser = true;
    private String url_hire =  Constants.base_url + "api/v1/hire/";
    /**
     * Id taken from the user reply; it is handed to MyPosts and to the hire screen.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setupBottomNavigation();
        setUpUi();

        // The listener reads isSelfProfilePage at click time, so the flag set later in onCreate
        // still takes effect.
        editProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For another user this opens the hire screen with the id, photo URL and name from
                // earlier replies; these are null if the button is tapped before those replies
                // arrive.
                if (!isSelfProfilePage)
                {
                    Intent intent = new Intent(ProfileSettingsActivity.this, HireActivity.class);
                    intent.putExtra("userId", userid);
                    intent.putExtra("image", imagePath);
                    intent.putExtra("name", name);
                    startActivity(intent);
                }
                else {
                    Intent intent = new Intent(ProfileSettingsActivity.this, UpdateProfile.class);
                    startActivity(intent);
                }
            }
        });

        postCount = findViewById(R.id.postCount);
        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the owner can open the editor by tapping the photo.
                if (!isSelfProfilePage)
                    return;
                Intent intent = new Intent(ProfileSettingsActivity.this, UpdateProfile.class);
                startActivity(intent);
            }
        });

        // A missing extra defaults to true, so launching without extras shows the signed-in user's
        // own profile.
        isSelfProfilePage = getIntent().getBooleanExtra("self", true);
        if (!isSelfProfilePage)
            editProfile.setText("Hire");
        if (!isSelfProfilePage) {
            // For userId 42, the user URL becomes base_url + api/v1/users/42, which returns a
            // single object, and the profile URL filters the list with ?user=42.
            url_get_user = Constants.base_url + "api/v1/users/" + getIntent().getStringExtra("userId");
            url_get_profile = Constants.base_url + "api/v1/user-profile/?user=" + getIntent().getStringExtra("userId");
        }

        isLoadingUser = true;
        // The two requests run independently: the user reply leads to the posts fragment, and the
        // profile reply leads to the stats.
        new GetRequest().getRequest(url_get_user, this, this);
        new GetRequest().getRequest(url_get_profile, this, this);
    }

    /**
     * Inflates the hire form into the bottom sheet, fills its header with the artist's photo and
     * name, and wires the start-date picker and the submit button. nameTv is repointed at the
     * sheet's own label, so a later user reply writes the name there instead of in the page
     * header.
     */
    private void setupBottomLayoutForHire() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popup = inflater.inflate(R.layout.hire_layout, null, false);
        bottomsheet.showWithSheetView(popup);

        profile_image_hire = popup.findViewById(R.id.profile_image);
        nameTv = popup.findViewById(R.id.nameTv);
        // Paths of five characters or fewer, including the empty string optString gives, count as
        // no photo.
        if (imagePath != null && imagePath.length() > 5)
            Glide.with(this).load(imagePath).into(profile_image_hire);
        nameTv.setText("Hire " + name);
        final EditText first_name = popup.findViewById(R.id.firstName);
        final EditText last_name = popup.findViewById(R.id.lastName);
        final EditText email = popup.findViewById(R.id.email);
        final EditText totalCompensation = popup.findViewById(R.id.totalCompensation);
        final EditText description = popup.findViewById(R.id.description);
        final TextView start_date = popup.findViewById(R.id.startDate);
        final TextView end_date = popup.findViewById(R.id.endDate);
        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens on today's date.
                Calendar newCalendar = Calendar.getInstance();
                int mYear = newCalendar.get(Calendar.YEAR); // current year
                int mMonth = newCalendar.get(Calendar.MONTH); // current month
                int mDay = newCalendar.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog datePickerDialog = new DatePickerDialog(ProfileSettingsActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        // DatePicker months are zero-based, so picking day 5 with month index 2
                        // sets the text to "5-3-" followed by the year.
                        int month = monthOfYear + 1;
                        start_date.setText(dayOfMonth + "-" + month + "-" + year);
                    }
                }, mYear, mMonth, mDay);

                datePickerDialog.show();
            }
        });

        submithire = popup.findViewById(R.id.submithire);
        submithire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fields are checked in turn, and submission stops at the first empty one;
                // every field must be non-empty, including both date labels.
                if (first_name.getText().toString().length() <= 0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (last_name.getText().toString().length() <= 0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (email.getText().toString().length() <= 0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (totalCompensation.getText().toString().length() <= 0){
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (description.getText().toString().length() <= 0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (start_date.getText().toString().length() <= 0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                if (end_date.getText().toString().length() <=0) {
                    Util.showToast("Enter First Name", ProfileSettingsActivity.this);
                    return;
                }
                // Compensation is sent as the typed text rather than a number, and status is
                // always "na".
                JSONObject data = new JSONObject();
                try {
                    data.put("first_name", first_name.getText().toString());
                    data.put("email", email.getText().toString());
                    data.put("last_name", last_name.getText().toString());
                    data.put("description", description.getText().toString());
                    data.put("compensation", totalCompensation.getText().toString());
                    data.put("start_Date", start_date.getText().toString());
                    data.put("end_date", end_date.getText().toString());
                    data.put("status", "na");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PostRequest postRequest = new PostRequest();
                // The reply is handled in postexecute, which closes the sheet only when the status
                // is successful.
                postRequest.postRequest(url_hire, data.toString(), ProfileSettingsActivity.this, ProfileSettingsActivity.this);

            }
        });
    }


    /**
     * Binds the header views and makes the back arrow close the screen; it must run before
     * onCreate attaches listeners to editProfile and profile_image.
     */
    public void setUpUi() {

        bottomsheet = findViewById(R.id.bottomsheet);
        profile_image = findViewById(R.id.profile_image);
        bio = findViewById(R.id.bio);
        nameTv = findViewById(R.id.name);
        back = findViewById(R.id.back);
        editProfile = findViewById(R.id.editProfile);


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }




    /**
     * Wires the settings buttons and the bottom-bar buttons; the profile button has an empty
     * handler because this screen is already the profile.
     */
    private void setupBottomNavigation() {
        findViewById(R.id.logout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every saved preference, committing synchronously so nothing remains when
                // MainActivity starts, then also signs out of the Facebook login SDK.
                SharedPreferences sharedPref = SharedPrefUtil.getSharedPref(ProfileSettingsActivity.this);
                sharedPref.edit().clear().commit();
                LoginManager.getInstance().logOut();

                Intent intent = new Intent(ProfileSettingsActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.changeCategory).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSettingsActivity.this, CategorySelectinActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.addBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing "key" preference means no one is signed in, so creating a
                // post is refused.
                String key = SharedPrefUtil.getSharedPref(ProfileSettingsActivity.this).getString("key", "");
                if (key.equalsIgnoreCase("")) {
                    Util.showToast("You must login first before creating a post", ProfileSettingsActivity.this);
                    return;
                }
                Intent intent = new Intent(ProfileSettingsActivity.this, CameraActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        findViewById(R.id.homeBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.profileBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        findViewById(R.id.elearnngBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSettingsActivity.this, ElearningActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
        findViewById(R.id.jobsBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ProfileSettingsActivity.this, JobsActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    /**
     * Refetches only the profile, so edits made in UpdateProfile show on return; on first launch
     * this runs right after onCreate, so the profile is requested twice.
     */
    @Override
    protected void onResume() {
        super.onResume();

        new GetRequest().getRequest(url_get_profile, this, this);
    }

    @Override
    public void postexecute(String url, Response response) {
        // Each branch compares the finished URL with the current endpoint fields; a URL that
        // matches none of them is ignored.
        isLoadingUser = false;
        if (url.equalsIgnoreCase(url_get_user)) {

            JSONObject userObject = null;
            try {
                userObject = new JSONObject(body);
                // The self endpoint returns a paged list, so the user is its first result; the
                // id-based endpoint returns the object itself.
                if (isSelfProfilePage) {
                    userObject = userObject.optJSONArray("results").getJSONObject(0);
                }
                userid = userObject.optString("id");
                name = userObject.optString("first_name");
                // optString yields an empty string, not null, for a missing key, so the space and
                // last name are always appended; first name Ann with no last name gives "Ann ".
                if (userObject.optString("last_name") != null)
                    name += " " + userObject.optString("last_name");
                nameTv.setText(name);

                // Each user reply that is processed adds another MyPosts fragment to the
                // container.
                loadFragmentPosts();

            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (url.equalsIgnoreCase(url_get_profile)) {
            try {
                JSONObject userObject = new JSONObject(body);
                JSONArray array = userObject.optJSONArray("results");

                // A missing or empty results array leaves the profile views unchanged.
                if (array == null) {
                    return;
                }
                if (array.length() <= 0)
                    return;
                setUpProfile(array.optJSONObject(0));
            } catch (JSONException e) {
                e.printStackTrace();

            } catch (Exception e) {

            }
        }
        if (url.equalsIgnoreCase(url_hire)) {
            // A failed hire request shows no message and leaves the sheet open.
            if (response.isSuccessful()) {
                Util.showToast("Request successfully sent to the artist", this);
                bottomsheet.dismissSheet();
            }
        }
    }

    /**
     * Fills the photo, bio and counters from the first profile result; optString gives an empty
     * string for missing keys, so absent counts show blank.
     */
    private void setUpProfile(JSONObject object) {
        imagePath = object.optString("photo1");
        if (imagePath != null && imagePath.length() > 5)
            Glide.with(this).load(imagePath).into(profile_image);
        bio.setText(object.optString("about"));
        viewsCount = findViewById(R.id.viewsCount);
        viewsCount.setText(object.optString("views"));
        likesCount = findViewById(R.id.likeCount);
        likesCount.setText(object.optString("likes"));

    }

    /**
     * Passes the user id to MyPosts, which reports its post count back through updatePostCount.
     * commitAllowingStateLoss lets the transaction go ahead even if it runs after the activity's
     * state was saved.
     */
    private void loadFragmentPosts() {

        Bundle bundle = new Bundle();
        bundle.putString("userid", userid);

        MyPosts myPosts = new MyPosts();
        myPosts.setArguments(bundle);

        getSupportFragmentManager().beginTransaction().add(R.id.fragmentPostContainer, myPosts).commitAllowingStateLoss();
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            body = response.body().string();
            Log.e("response ", body);
            if (url.equalsIgnoreCase(url_get_user)) {
                if (response.code() == 400) {
                    return;
                }
                Log.e("TAG", body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public String preparePostData(String postdata, String url) {
        return null;
    }


    @Override
    public void updatePostCount(int postCount) {
        // Concatenating with an empty string passes a String, since setText(int) would treat the
        // number as a resource id.
        this.postCount.setText("" + postCount);
    }

    @Override
    public void updateLikesCount() {

    }
}
