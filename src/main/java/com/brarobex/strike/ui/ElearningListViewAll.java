/*
 * Builds the list URL from the category extra, sends one GET, and fills the list from the reply.
 * processResponse parses the body into elearningPosts, the same list the adapter got at creation,
 * so postexecute only has to hide the progress bar and tell the adapter the data changed.
 */
package com.brarobex.strike.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.ElearingListAdapter;
import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

/**
 * Every e-learning post of the category passed as "category", newest first.
 */
public class ElearningListViewAll extends AppCompatActivity implements Callbacks {

    private String url_elearning_post;
    /**
     * The adapter holds this exact list, so it must be changed in place, never reassigned, or the
     * adapter would keep showing the old one.
     */
    private ArrayList<ElearningPost> elearningPosts = new ArrayList<>();
    private ElearingListAdapter elearingListAdapter;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elearning_view_all);

        // With no extra the title shows nothing and the URL ends in "category=null".
        String category = getIntent().getStringExtra("category");
        ((TextView) findViewById(R.id.title)).setText(category);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        RecyclerView rvLearningList = findViewById(R.id.rvLearningList);
        rvLearningList.setLayoutManager(new LinearLayoutManager(this));
        elearingListAdapter = new ElearingListAdapter(elearningPosts, this);
        rvLearningList.setAdapter(elearingListAdapter);

        progressBar = findViewById(R.id.progressBar);
        // For category "music" this gives base_url +
        // "api/v1/elearning-post/?ordering=-created&category=music".
        url_elearning_post = Constants.base_url + "api/v1/elearning-post/?ordering=-created&category=" + category;
        new GetRequest().getRequest(url_elearning_post, this, this);
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            // The body can be read only once, so it is read here and nowhere else.
            String body = response.body().string();
            // The URL check keeps replies to other requests out of this list; a 400 reply is
            // skipped, but any other status, 500 for example, still has its body sent to the
            // parser.
            if (url.equalsIgnoreCase(url_elearning_post) && response.code() != 400) {
                elearningPosts.addAll(Parser.parseElearningPosts(body, this));
            }
        } catch (IOException e) {
            // A failed read leaves the list as it was; postexecute still runs and hides the
            // progress bar.
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, Response response) {
        // Runs whatever the status, so the progress bar is hidden even when nothing was added.
        progressBar.setVisibility(View.GONE);
        elearingListAdapter.notifyDataSetChanged();
    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }
}
