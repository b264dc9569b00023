/*
 * Shows e-learning posts in four horizontal lists by category: singer, dancer, musician and
 * fitness. Each list asks for newest first through ordering=-created. onCreate first wires the
 * bottom navigation bar. It then sets up each category in turn: a RecyclerView, an adapter over
 * that category's own list, a "view all" link, and a GET for that category. All four GETs report
 * to this activity through Callbacks. processResponse picks the list to fill by comparing the
 * reply URL with the four URL fields. postexecute then refreshes all four adapters. Login state is
 * judged by whether the shared-preference value "key" is empty.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.ElearingListAdapterSmall;
import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class ElearningActivity extends AppCompatActivity implements Callbacks {

    private RecyclerView rvLearningList,rvLearningListdancer,rvLearningListMusician,rvLearningListFitness;
    private ElearingListAdapterSmall elearningListAdapterSinger,elearningListAdapterDancer,elearningListAdapterMusician,elearningListAdapterFitness;
    /**
     * Scratch holder for the batch just parsed. All four branches of processResponse reuse it
     * before copying into their own category list.
     */
    private ArrayList<ElearningPost> elearningPostTemp = new ArrayList<>();

    private TextView viewAllSinging,viewAllDancing,viewAllMusic,viewAllFitness;

    private ArrayList<ElearningPost> eleaningPosts = new ArrayList<>();
    /**
     * Each of these lists is passed to one adapter in the setup methods and is only ever added to
     * in processResponse.
     */
    private ArrayList<ElearningPost> eleaningPostsSinger = new ArrayList<>();
    private ArrayList<ElearningPost> eleaningPostsDancer = new ArrayList<>();
    private ArrayList<ElearningPost> eleaningPostsMusician = new ArrayList<>();
    private ArrayList<ElearningPost> eleaningPostsFitness = new ArrayList<>();


    /**
     * Each string is both the request URL and the key that processResponse matches. Changing one
     * changes where its reply lands. For example, a reply for the URL ending in category=dancer
     * fills eleaningPostsDancer.
     */
    private String url_elearning_post_singer = Constants.base_url+"api/v1/elearning-post/?ordering=-created&category=singer";
    private String url_elearning_post_dancer = Constants.base_url+"api/v1/elearning-post/?ordering=-created&category=dancer";
    private String url_elearning_post_musician = Constants.base_url+"api/v1/elearning-post/?ordering=-created&category=musician";
    private String url_elearning_post_fitness = Constants.base_url+"api/v1/elearning-post/?ordering=-created&category=fitness";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_elearning);

        // setStatusBarColor exists only from API 21. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set
        // for the window to paint that color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#888888"));
        }

        // Each setup method assigns its adapter before sending its own GET. The four requests are
        // sent in the order singer, dancer, musician, fitness.
        initializeListeners();
        setUpRecycleViewsForCategoris();
    }

    private void setUpRecycleViewsForCategoris() {
        setupSingers();
        setupDancers();
        setupMusicians();
        setupFitness();
    }

    /**
     * The four setup methods differ only in view ids, list, adapter field, category name and URL.
     * A change to one usually needs the same change in the other three.
     */
    private void setupSingers() {
        rvLearningList = findViewById(R.id.rvLearningList);

        LinearLayoutManager lm = new LinearLayoutManager(ElearningActivity.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLearningList.setLayoutManager(lm);
        // With nested scrolling off, this horizontal list does not dispatch nested scroll events
        // to a scrolling parent.
        rvLearningList.setNestedScrollingEnabled(false);

        elearningListAdapterSinger = new ElearingListAdapterSmall(eleaningPostsSinger, this);
        rvLearningList.setAdapter(elearningListAdapterSinger);

        viewAllSinging = findViewById(R.id.viewAllSinging);
        viewAllSinging.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ElearningActivity.this,ElearningListViewAll.class);
                // The extra uses the same word as the category= value in
                // url_elearning_post_singer.
                intent.putExtra("category","singer");
                startActivity(intent);
            }
        });

        // The activity is passed twice: once as the Callbacks receiver and once as the context.
        new GetRequest().getRequest(url_elearning_post_singer, ElearningActivity.this, this);
    }

    private void setupDancers() {
        rvLearningListdancer = findViewById(R.id.rvLearningListDancer);

        LinearLayoutManager lm = new LinearLayoutManager(ElearningActivity.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLearningListdancer.setLayoutManager(lm);
        rvLearningListdancer.setNestedScrollingEnabled(false);

        elearningListAdapterDancer = new ElearingListAdapterSmall(eleaningPostsDancer,this);
        rvLearningListdancer.setAdapter(elearningListAdapterDancer);

        viewAllDancing = findViewById(R.id.viewAllDancing);
        viewAllDancing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElearningActivity.this,ElearningListViewAll.class);
                intent.putExtra("category","dancer");
                startActivity(intent);
            }
        });

        new GetRequest().getRequest(url_elearning_post_dancer, ElearningActivity.this, this);
    }

    private void setupMusicians() {
        rvLearningListMusician = findViewById(R.id.rvLearningListMusician);

        LinearLayoutManager lm = new LinearLayoutManager(ElearningActivity.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLearningListMusician.setLayoutManager(lm);
        rvLearningListMusician.setNestedScrollingEnabled(false);

        elearningListAdapterMusician = new ElearingListAdapterSmall(eleaningPostsMusician,this);
        rvLearningListMusician.setAdapter(elearningListAdapterMusician);

        viewAllMusic = findViewById(R.id.viewAllMusic);
        viewAllMusic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElearningActivity.this,ElearningListViewAll.class);
                intent.putExtra("category","musician");
                startActivity(intent);
            }
        });

        new GetRequest().getRequest(url_elearning_post_musician, ElearningActivity.this, this);
    }

    private void setupFitness() {
        rvLearningListFitness = findViewById(R.id.rvLearningListFitness);

        LinearLayoutManager lm = new LinearLayoutManager(ElearningActivity.this);
        lm.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvLearningListFitness.setLayoutManager(lm);
        rvLearningListFitness.setNestedScrollingEnabled(false);

        elearningListAdapterFitness= new ElearingListAdapterSmall(eleaningPostsFitness,this);
        rvLearningListFitness.setAdapter(elearningListAdapterFitness);

        viewAllFitness = findViewById(R.id.viewAllFitness);
        viewAllFitness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ElearningActivity.this,ElearningListViewAll.class);
                intent.putExtra("category","fitness");
                startActivity(intent);
            }
        });

        new GetRequest().getRequest(url_elearning_post_fitness, ElearningActivity.this, this);
    }

    private void initializeListeners() {

        findViewById(R.id.addBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A missing or empty "key" counts as logged out. In that case a toast is shown and
                // the camera screen does not open.
                if (SharedPrefUtil.getSharedPref(ElearningActivity.this).getString("key", "").equalsIgnoreCase("")) {
                    Util.showToast("You must login first before creating a post", ElearningActivity.this);
                } else {

                    Intent intent = new Intent(ElearningActivity.this, CameraActivity.class);
                    startActivity(intent);
                    // Passing zero for both animations makes the switch between bottom-bar screens
                    // instant.
                    overridePendingTransition(0, 0);
                }
            }
        });

        findViewById(R.id.homeBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Home only finishes this activity. The screen shown next is whatever was below it
                // in the back stack.
                finish();
                overridePendingTransition(0, 0);
            }
        });

        findViewById(R.id.profileBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When logged out, the login screen opens on top and this activity stays. When
                // logged in, profile settings opens and this activity is finished.
                if (SharedPrefUtil.getSharedPref(ElearningActivity.this).getString("key", "").equalsIgnoreCase("")) {
                    Intent intent = new Intent(ElearningActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {

                    Intent intent = new Intent(ElearningActivity.this, ProfileSettingsActivity.class);
                    startActivity(intent);
                    finish();
                    overridePendingTransition(0, 0);
                }
            }
        });

        findViewById(R.id.jobsBottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Jobs needs no login check and always replaces this activity.
                Intent intent = new Intent(ElearningActivity.this,JobsActivity.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String url, Response response) {

        // The url argument is not consulted, so every reply redraws all four lists, including
        // those it did not change.
        elearningListAdapterSinger.notifyDataSetChanged();
        elearningListAdapterDancer.notifyDataSetChanged();
        elearningListAdapterMusician.notifyDataSetChanged();
        elearningListAdapterFitness.notifyDataSetChanged();
    }

    @Override
    public String preparePostData(String urlname, String url) {
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            // The body is read once into a local string. Every branch below uses that copy.
            String body = response.body().string();
            Log.e("response ", body);

            // These are separate if blocks, not else-if. The four URLs are distinct, so at most
            // one block matches a given reply.
            if (url.equalsIgnoreCase(url_elearning_post_singer)) {

                int responsCode = response.code();

                // A 400 leaves the singer list unchanged. Any other code, for example 500, is
                // handed to the parser.
                if (responsCode == 400) {
                    return;
                } else {

                    Log.e("TAG", body);
                    elearningPostTemp = Parser.parseElearningPosts(body, ElearningActivity.this);
                    // Appends to the singer list. That list is only filled here, and its GET is
                    // sent once per onCreate.
                    eleaningPostsSinger.addAll(elearningPostTemp);

                }
            }

            if (url.equalsIgnoreCase(url_elearning_post_dancer)) {

                int responsCode = response.code();

                if (responsCode == 400) {
                    return;
                } else {

                    Log.e("TAG", body);
                    elearningPostTemp = Parser.parseElearningPosts(body, ElearningActivity.this);
                    // The dancer branch follows the same rules as the singer branch, with its own
                    // URL and list.
                    eleaningPostsDancer.addAll(elearningPostTemp);

                }
            }

            if (url.equalsIgnoreCase(url_elearning_post_musician)) {

                int responsCode = response.code();

                if (responsCode == 400) {
                    return;
                } else {

                    Log.e("TAG", body);
                    elearningPostTemp = Parser.parseElearningPosts(body, ElearningActivity.this);
                    // The musician branch follows the same rules, filling eleaningPostsMusician.
                    eleaningPostsMusician.addAll(elearningPostTemp);

                }
            }

            if (url.equalsIgnoreCase(url_elearning_post_fitness)) {

                int responsCode = response.code();

                if (responsCode == 400) {
                    return;
                } else {

                    Log.e("TAG", body);
                    elearningPostTemp = Parser.parseElearningPosts(body, ElearningActivity.this);
                    // The fitness branch follows the same rules, filling eleaningPostsFitness.
                    eleaningPostsFitness.addAll(elearningPostTemp);

                }
            }

        } catch (IOException e) {
            // A failure while reading the body is only printed. No list changes, and postexecute
            // still refreshes the adapters with their current contents.
            e.printStackTrace();
        }
    }
}
