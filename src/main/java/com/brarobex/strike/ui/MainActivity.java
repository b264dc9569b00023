/*
 * Hosts the home feed. onCreate wires the top and bottom bar buttons, animates the add button,
 * adds the post list fragment when online, sends the app-update check and starts a feature tour.
 * The update check runs through the Callbacks methods: processResponse reads the reply into the
 * body field, then postexecute parses that body and shows createUpdatePopup when the server
 * reports a higher version code. Actions that need a signed-in user test the stored "key"
 * preference and open LoginActivity or show a toast when it is empty. Post comments open as a
 * fragment stacked over the main content.
 */
package com.brarobex.strike.ui;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.UserPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * Implements the adapter's CommentInterface through showComments, and the networking Callbacks for
 * its own update request.
 */
public class MainActivity extends AppCompatActivity implements UserPostListAdapter.CommentInterface, Callbacks{
    private static final int REQUEST_CAMERA = 100;
    private static final int WRITE_EXTERNAL_STORAGE = 101;
    private static final int FINE_LOCATION = 102;
    private static final int CAMERA_REQUEST = 102;
    private static final int PICK_REQUEST = 103;
    private ImageView  addButton;
    private Activity mContext;
    /**
     * Set on the first onResume. The field is not saved, so a recreated activity starts with it
     * false and asks again.
     */
    private boolean permissionsAsked;
    private FrameLayout mPager;
    private ViewGroup addButtonFrame;
    /**
     * Assigned only when initializeFirstFragment runs, so it stays null when offline or when the
     * container was restored.
     */
    private UserPostListFragment postListFragment;
    /**
     * ordering=-created puts the newest update first, and postexecute reads only that first entry.
     * Both callbacks compare the request url against this exact string.
     */
    private String url_check_update = Constants.base_url + "api/v1/app-updates?ordering=-created";
    private AlertDialog alert;
    /**
     * Raw reply text, written by processResponse and read by postexecute. It holds whichever
     * response was read last and stays null until a body has been read.
     */
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;

        // Sentry's no-op DSN: no key, nothing sent.
        Sentry.init("noop://localhost",
                new AndroidSentryClientFactory(mContext));

        mTextMessage = findViewById(R.id.message);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // setStatusBarColor exists from Lollipop on, and the system bar background flag must be
        // set for the color to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#888888"));
        }

        // Must run before the animation below, because it assigns addButtonFrame, which would
        // otherwise still be null.
        initializeListeners();

        Animation animation1 = AnimationUtils.loadAnimation(mContext,
                R.anim.pop);
        addButtonFrame.startAnimation(animation1);

        // With no network the list fragment is never added and the container stays empty. The
        // update check is still sent. A recreated screen keeps the list it restored.
        if(Util.isNetworkAvailable(this) && getSupportFragmentManager().findFragmentById(R.id.container) == null)
            initializeFirstFragment();

        // Sent on every creation, recreation included. The reply comes back through
        // processResponse and then postexecute, with this activity as both callback and context.
        new GetRequest().getRequest(url_check_update,this,this);
        showSpotLight();
    }

    /**
     * Highlights the add, e-learning and jobs buttons in that order, with a 500 ms delay per item.
     * Passing an id makes the sequence single-use under that id.
     */
    private void showSpotLight() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500);

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "SHOWCASE_ID2");

        sequence.setConfig(config);

        sequence.addSequenceItem(findViewById(R.id.addBottom),
                "Make a strong online presence.\n\nTap here to upload your videos and photos", "GOT IT");

        sequence.addSequenceItem(
                findViewById(R.id.elearnngBottom), "Sharpen your skill-set.\n\nGet to learn from the best in industry", "GOT IT");

        sequence.addSequenceItem(
                findViewById(R.id.jobsBottom), "Get Hired!\n\nFind best jobs, audition details, freelance work in your domain", "GOT IT");

        sequence.start();
    }

    /**
     * The user and profile buttons both go to LoginActivity when the stored "key" is empty and to
     * ProfileSettingsActivity otherwise. addNew and addBottom both open CameraActivity only for a
     * signed-in user. Search opens from two separate views.
     */
    private void initializeListeners() {
        findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, SearchActivity.class);
                startActivity(i);
            }
        });

        findViewById(R.id.searchTop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, SearchActivity.class));
            }
        });


        findViewById(R.id.user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or missing "key" preference counts as signed out; the equalsIgnoreCase
                // against "" is only an emptiness test.
                String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                if(key.equalsIgnoreCase("")){
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, ProfileSettingsActivity.class);
                    startActivity(i);
                    // Passing 0, 0 drops the enter and exit animations for this switch.
                    MainActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        // addButtonFrame is the same view that gets its own click listener below, and it is the
        // view onCreate animates.
        addButton = findViewById(R.id.addNew);
        addButtonFrame = findViewById(R.id.addBottom);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                if(key.equalsIgnoreCase("")){
                    Util.showToast("You must login first before creating a post",MainActivity.this);
                } else {
                    Intent i = new Intent(MainActivity.this, CameraActivity.class);
                    startActivity(i);
                    MainActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        findViewById(R.id.addBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                if(key.equalsIgnoreCase("")){
                    Util.showToast("You must login first before creating a post",MainActivity.this);
                } else {
                    Intent i = new Intent(MainActivity.this, CameraActivity.class);
                    startActivity(i);
                    MainActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        // Home is this screen, so the tap has no action.
        findViewById(R.id.homeBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        findViewById(R.id.profileBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                if(key.equalsIgnoreCase("")){
                    Intent i = new Intent(MainActivity.this, LoginActivity.class);
                    startActivity(i);
                } else {
                    Intent i = new Intent(MainActivity.this, ProfileSettingsActivity.class);
                    MainActivity.this.startActivity(i);
                    MainActivity.this.overridePendingTransition(0, 0);
                }
            }
        });

        // E-learning and jobs open without any sign-in check.
        findViewById(R.id.elearnngBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, ElearningActivity.class);
                startActivity(i);
                MainActivity.this.overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.jobsBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(MainActivity.this, JobsActivity.class);
                startActivity(i);
                MainActivity.this.overridePendingTransition(0, 0);
            }
        });

    }

    /**
     * Maps the stored "category" preference to a filter string, which the fragment receives under
     * "tag". Matching ignores case, so "Video" gives "&posttype=video" and "all" gives an empty
     * string. Any other value, including the empty default, is passed on unchanged.
     */
    private void initializeFirstFragment() {
        Bundle bundle = new Bundle();
        String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("category", "");
        if(key.equalsIgnoreCase("all")){
            key = "";
        } else if (key.equalsIgnoreCase("music")){
            key="&posttype=music";
        } else if (key.equalsIgnoreCase("video")){
            key="&posttype=video";
        } else if (key.equalsIgnoreCase("photo")){
            key="&posttype=photo";
        }
        bundle.putString("tag", key);
        postListFragment = new UserPostListFragment();
        postListFragment.setArguments(bundle);
        // Uses add, not replace, and runs from onCreate only while the container is empty.
        getSupportFragmentManager().beginTransaction().add(R.id.container, postListFragment).commit();
    }

    private TextView mTextMessage;
    /**
     * Follows the same rules as the buttons: home stays put, dashboard needs a stored key before
     * opening CameraActivity, and profile goes to login or settings depending on the key.
     * Returning true marks the item selected; unknown ids return false.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    return true;
                case R.id.navigation_dashboard:
                    String key = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                    if(key.equalsIgnoreCase("")){
                        Util.showToast("You must login first before creating a post",MainActivity.this);
                        return true;
                    }
                    Intent i = new Intent(MainActivity.this, CameraActivity.class);
                    startActivity(i);
                    MainActivity.this.overridePendingTransition(0, 0);
                    return true;

                case R.id.navigation_profile:
                    String key1 = SharedPrefUtil.getSharedPref(MainActivity.this).getString("key", "");
                    if(key1.equalsIgnoreCase("")){
                        Intent i1 = new Intent(MainActivity.this, LoginActivity.class);
                        startActivity(i1);
                    } else {
                        // Reuses the i declared in the dashboard case, because all switch cases
                        // share one scope.
                        i = new Intent(MainActivity.this, ProfileSettingsActivity.class);
                        startActivity(i);
                        MainActivity.this.overridePendingTransition(0, 0);
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Requests CAMERA and WRITE_EXTERNAL_STORAGE separately, each only when missing. It then
     * reports whether WRITE_EXTERNAL_STORAGE and READ_PHONE_STATE are both granted at this moment.
     * Requests are asynchronous, so a permission requested just now still counts as missing in the
     * result, and the camera state does not affect it.
     */
    private boolean checkPermissions() {

        boolean granted = true;

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.CAMERA},
                    REQUEST_CAMERA);
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(mContext,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }
        if (ContextCompat.checkSelfPermission(mContext,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            granted = false;
        }

        return granted;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks once per screen: closing the dialog resumes the screen, and a declined permission
        // is not asked for again then. The return value is ignored.
        if (!permissionsAsked) {
            permissionsAsked = true;
            checkPermissions();
        }
    }


    /**
     * Uses add, so the screen below stays in place, and records the fragment on the back stack so
     * Back removes it. The post travels as a Serializable under "userpost".
     */
    @Override
    public void showComments(UserPost userPost) {
        Fragment fragment = new CommentsFragment();
        Bundle bundle=new Bundle();
        bundle.putSerializable("userpost",userPost);
        fragment.setArguments(bundle);
        getSupportFragmentManager()
                .beginTransaction()
                .addToBackStack(null)
                .add(R.id.mainContent, fragment)
                .commit();
    }

    void unsafeMethod() {
        throw new UnsupportedOperationException("You shouldn't call this!");
    }


    @Override
    public void preexecute(String url) {

    }

    /**
     * Acts only on the update-check URL and parses the body that processResponse saved, so that
     * method must have run for this reply first. A null body shows a retry toast, and a reply
     * without "results" is ignored. Example: updated_version 12 against an installed versionCode
     * of 11 shows the toast and the dialog. A value of 11, or a missing field read as 0, shows
     * nothing.
     */
    @Override
    public void postexecute(String url, Response response) {
        if(url.equalsIgnoreCase(url_check_update)){
            try {
                if (body == null) {
                    Util.showToast("Something went wrong. Please Retry", this);
                } else {
                    JSONObject jsonObject = new JSONObject(body);

                    if(!jsonObject.has("results"))
                        return;

                    JSONArray jsonArray = jsonObject.optJSONArray("results");

                    // Only the first, newest entry is checked. An empty array yields null here,
                    // and the resulting exception lands in the catch-all below, so no dialog
                    // appears.
                    JSONObject obj = jsonArray.optJSONObject(0);
                    try {
                        PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                        String versionName = pinfo.versionName;
                        int versionNumber = pinfo.versionCode;
                         if(obj.optInt("updated_version")>versionNumber){
                             Toast.makeText(this, "available", Toast.LENGTH_SHORT).show();
                             createUpdatePopup(obj.optString("whats_new"));
                         }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reads the body once into body before checking the status, so the text of a 400 reply is
     * still stored and later parsed by postexecute; the early return skips only the second log. An
     * IOException leaves body as it was.
     */
    @Override
    public void processResponse(Response response, String url) {
        try {
            body = response.body().string();
            Log.e("response ", body);
            if(url.equalsIgnoreCase(url_check_update)){
                if (response.code() == 400)
                    return;
                Log.e("update check", body);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String preparePostData(String url, String postData) {
        return null;
    }

    /**
     * Inflates app_update_popup, puts the server's "whats_new" text into whatsnew, and makes the
     * signup button open the store listing with ACTION_VIEW. The window background is made
     * transparent so that only the inflated layout is drawn. Each call builds a new dialog and
     * keeps it in alert.
     */
    private void createUpdatePopup(String whatsNew) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // The root is null because the dialog provides the parent once setView is called.
        final View layout = inflater.inflate(R.layout.app_update_popup,
                null);

        TextView newFeature = layout.findViewById(R.id.whatsnew);

        newFeature.setText("Whats new? \n\n" + whatsNew);

        Button signup = layout.findViewById(R.id.signup);

        signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.app.mystrike"));
                startActivity(i);
            }
        });

        builder.setView(layout);
        alert = builder.create();
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.show();


    }
}
