/*
 * Shows job posts fetched from the server in a list, with category chips that filter it and a
 * bottom navigation bar. onCreate wires the bar, binds the adapter to the jobPosts list, sets up
 * the chips and sends a GET for the URL with an empty category. GetRequest reports back through
 * the Callbacks methods: processResponse parses the body and appends the posts to jobPosts, and
 * postexecute tells the adapter to redraw. Picking a chip clears the list, rewrites url_job_post
 * and sends a new GET. That field is also what processResponse matches replies against, so only
 * the reply for the URL currently held is added.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.JobListAdapter;
import com.brarobex.strike.models.JobPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class JobsActivity extends AppCompatActivity implements Callbacks {

    /**
     * Starts with an empty category value, so the first load is not filtered by category;
     * ordering=-created asks for the newest posts first. loadCategoricJob rebuilds it from the
     * base, e.g. after "singer" then "actor" it ends in "&category=actor", not "singeractor".
     */
    String url_job_post = Constants.base_url+"api/v1/job-post/?ordering=-created&category=";
    private RecyclerView rvJobList;
    private JobListAdapter jobListAdapter;
    /**
     * Holds only the posts parsed from the latest reply; they are then copied into jobPosts.
     */
    private ArrayList<JobPost> jobPostTemp = new ArrayList<>();
    /**
     * The adapter is handed this exact list, so it is changed in place with clear and addAll;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private ArrayList<JobPost> jobPosts = new ArrayList<>();
    private TextView singer, dancer, musician, actor, sports, fitness;
    private NestedScrollView scroller;
    private ViewGroup topCategoryBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobs);
        initializeListeners();

        rvJobList = findViewById(R.id.rvLearningList);
        rvJobList.setLayoutManager(new LinearLayoutManager(this));
        rvJobList.setNestedScrollingEnabled(false);
        jobListAdapter = new JobListAdapter(jobPosts,this);
        rvJobList.setAdapter(jobListAdapter);

        setupHeaderCategory();

        // The result comes back later through processResponse and postexecute, not as a return
        // value.
        new GetRequest().getRequest(url_job_post,this,this);
    }

    /**
     * Each bottom tab either closes this screen or opens another; most pair finish() with
     * overridePendingTransition(0, 0), so the switch has no animation and this screen is not left
     * on the back stack.
     */
    private void initializeListeners() {
        findViewById(R.id.addBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing "key" entry reads as "", the same as no login token, so both cases get
                // the toast and nothing opens.
                String key = SharedPrefUtil.getSharedPref(JobsActivity.this).getString("key","");

                if(key.equalsIgnoreCase("")){
                    Util.showToast("You must login first before creating a post",JobsActivity.this);
                    return;
                } else {
                    Intent intent = new Intent(JobsActivity.this, CameraActivity.class);
                    startActivity(intent);
                    finish();

                    overridePendingTransition(0, 0);
                }

            }
        });

        findViewById(R.id.homeBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing this screen returns to whatever screen started it.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.profileBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String key = SharedPrefUtil.getSharedPref(JobsActivity.this).getString("key","");
                // Without a token the login screen opens on top and this screen stays, so back
                // returns here; with a token profile settings replaces this screen.
                if(key.equalsIgnoreCase("")){
                    Intent intent = new Intent(JobsActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(JobsActivity.this, ProfileSettingsActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }

            }
        });

        findViewById(R.id.elearnngBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(JobsActivity.this, ElearningActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);

            }
        });

        findViewById(R.id.jobsBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        topCategoryBar = findViewById(R.id.filterSection);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the item is still passed on to the superclass.
        if(item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String ur, Response response) {
        // Redraws the whole list so that rows appended in processResponse become visible.
        jobListAdapter.notifyDataSetChanged();
    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }

    @Override
    public void processResponse(Response response, String requestUrl) {
        try {
            // An OkHttp body can be read only once, so it is kept in a local and used for both
            // logging and parsing.
            String body = response.body().string();
            Log.e("response ",body);
            // The match is against the current value of url_job_post, so a reply for a category
            // the user has since switched away from is dropped instead of mixed into the new list.
            if (requestUrl.equalsIgnoreCase(url_job_post)) {

                // A 400 reply adds nothing, leaving the list as it was (empty after a category
                // switch).
                if(response.code()==400){

                    return;
                }
                Log.e("TAG", body);
                jobPostTemp = Parser.parseJobPosts(body,this);
                // Appends rather than replaces; the list starts empty only because it is new or
                // loadCategoricJob has just cleared it.
                jobPosts.addAll(jobPostTemp);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Each of the six chips runs the same three steps: reset every chip to the blue border, give
     * the tapped one the gray border, then load its category. Context.getDrawable(int) exists only
     * from API 21, which is why the border changes sit behind the Lollipop check; below that the
     * chips still filter but never change look.
     */
    void setupHeaderCategory(){
        singer = findViewById(R.id.singer);
        dancer = findViewById(R.id.dancer);
        musician = findViewById(R.id.musician);
        actor = findViewById(R.id.actor);
        sports = findViewById(R.id.sports);
        fitness = findViewById(R.id.fitness);

        singer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }

                loadCategoricJob("singer");
            }
        });
        dancer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }

                loadCategoricJob("dancer");
            }
        });
        musician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }

                loadCategoricJob("musician");
            }
        });
        actor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }

                loadCategoricJob("actor");
            }
        });
        sports.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }

                loadCategoricJob("sports");
            }
        });
        fitness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetAllCategoryHeader();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    view.setBackground(getDrawable(R.drawable.gray_border_solid_white));
                }
                loadCategoricJob("fitness");
            }
        });
    }

    /**
     * Clearing and notifying before the request makes the old category's rows disappear at once,
     * instead of lingering until the new reply arrives.
     */
    private void loadCategoricJob(String s) {

        jobPosts.clear();
        jobListAdapter.notifyDataSetChanged();
        url_job_post = Constants.base_url+"api/v1/job-post/?ordering=-created&category="+s;
        new GetRequest().getRequest(url_job_post,this,this);
    }


    /**
     * Applies the blue border to all six chips so that only the one styled afterwards stands out;
     * on API levels below 21 it does nothing.
     */
    void resetAllCategoryHeader(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            singer.setBackground(getDrawable(R.drawable.blue_border_solid_white));
            dancer.setBackground(getDrawable(R.drawable.blue_border_solid_white));
            actor.setBackground(getDrawable(R.drawable.blue_border_solid_white));
            musician.setBackground(getDrawable(R.drawable.blue_border_solid_white));
            sports.setBackground(getDrawable(R.drawable.blue_border_solid_white));
            fitness.setBackground(getDrawable(R.drawable.blue_border_solid_white));
        }}
}
