/*
 * Entry screen that routes the user on start. With a stored login key it opens the main screen; if
 * the walkthrough has not been completed it opens the walkthrough; in both cases it finishes
 * itself. Otherwise it shows a title in a custom font, a link to sign-up and a button that spins
 * for one second and then opens the login screen.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;

import okhttp3.OkHttpClient;
import okhttp3.Response;

public class LaunchActivity extends AppCompatActivity implements Callbacks {

    OkHttpClient client = new OkHttpClient();
    private String url_login = Constants.base_url;
    private TextView title, textViewSignup;
    private CircularProgressButton circularButton1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch);

        new OkHttpHandler().execute(url_login);

        String token = SharedPrefUtil.getSharedPref(this).getString("key","");
        // Any non-empty stored key counts as logged in; "walkthrough_done" defaults to false, so a
        // fresh install is sent to the walkthrough first.
        if(token.length()>0){
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish() does not return from onCreate, so the font and listeners below are still
            // set up on a screen that is already closing.
            finish();
        } else if (!SharedPrefUtil.getSharedPref(this).getBoolean("walkthrough_done", false)) {
            startActivity(new Intent(this, WalkThroughActivity.class));
            finish();
        }
        // The font is read from the app's assets at "fonts/breeze.ttf".
        Typeface externalFont = Typeface.createFromAsset(getAssets(), "fonts/breeze.ttf");
        title = findViewById(R.id.title);
        title.setTypeface(externalFont);

        textViewSignup = findViewById(R.id.textViewSignup);

        textViewSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LaunchActivity.this, SignupActivity.class);
                // Sign-up opens on top without finishing this screen, so back returns here.
                startActivity(intent);
            }
        });

        circularButton1 = findViewById(R.id.circularButton1);
        circularButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                circularButton1.startAnimation();

                Handler handler= new Handler();
                // The runnable is posted 1000 ms later on the main thread's handler; it stops the
                // spinner, opens login and closes this screen, so back from login does not return
                // here.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        circularButton1.stopAnimation();
                        Intent intent = new Intent(LaunchActivity.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }, 1000);

            }
        });
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String ur, Response response) {

    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {

    }

    class OkHttpHandler extends AsyncTask<String, Void, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            return 0;
        }

        @Override
        protected void onPostExecute(Integer aVoid) {
            super.onPostExecute(aVoid);
        }

    }
}
