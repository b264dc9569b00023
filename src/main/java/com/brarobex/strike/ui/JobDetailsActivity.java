/*
 * Reads a JobPost from the "data" extra and fills the detail views, formatting compensation,
 * location, dates and poster name through string resources. The back button calls onBackPressed
 * rather than finish, so leaving takes the same path as a system back press.
 */
package com.brarobex.strike.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.models.JobPost;

/**
 * Shows the job passed as "data". The logo shares its transition name with the job row's logo.
 */
public class JobDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_details);

        // The extra must be present; if it is absent, jobPost is null and the next line throws.
        JobPost jobPost = (JobPost) getIntent().getSerializableExtra("data");
        // The placeholder drawable shows while the logo loads.
        Glide.with(this).load(jobPost.getLogo()).placeholder(R.drawable.placeholder).into((ImageView) findViewById(R.id.image));
        ((TextView) findViewById(R.id.tvPostText)).setText(jobPost.getTitle());
        ((TextView) findViewById(R.id.tvPostDescription)).setText(jobPost.getDescription());
        ((TextView) findViewById(R.id.compensation)).setText(getString(R.string.job_compensation, jobPost.getCompensation()));
        ((TextView) findViewById(R.id.location)).setText(getString(R.string.job_location, jobPost.getLocation()));
        ((TextView) findViewById(R.id.startDate)).setText(getString(R.string.job_dates, jobPost.getStart_date(), jobPost.getEnd_date()));
        ((TextView) findViewById(R.id.postedBy)).setText(getString(R.string.job_posted_by, jobPost.getFirst_name(), jobPost.getLast_name()));

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }
}
