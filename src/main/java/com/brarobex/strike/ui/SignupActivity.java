/*
 * Checks that five fields are filled, sends them as JSON to the registration endpoint, and on a
 * 200 or 201 reply stores the returned key and the email, as username, in shared prefs.
 * GetRequest.send reads that "key" pref for the token header of later requests. processResponse
 * saves the reply text in a field that postexecute shows on failure, which relies on the two
 * running back to back for each reply.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import java.io.IOException;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a new account with email, name and password, then logs in with the returned key.
 */
public class SignupActivity extends AppCompatActivity implements Callbacks {

    private String url_signup = Constants.base_url + "rest-auth/registration/";
    private EditText email, firstName, lastName, password, password2;
    /**
     * Text of the last reply; stays null if reading it failed, and the failure toast then shows
     * "null".
     */
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        email = findViewById(R.id.email);
        firstName = findViewById(R.id.firstName);
        lastName = findViewById(R.id.lastName);
        password = findViewById(R.id.password);
        password2 = findViewById(R.id.password2);

        findViewById(R.id.signupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only emptiness is checked here; the two passwords are not compared and both are
                // sent.
                EditText[] fields = {email, firstName, lastName, password, password2};
                for (EditText field : fields) {
                    if (field.getText().toString().length() <= 0) {
                        Util.showToast("Enter " + field.getHint(), SignupActivity.this);
                        return;
                    }
                }
                new PostRequest().postRequest(url_signup, prepareSignupData(), SignupActivity.this, SignupActivity.this);
            }
        });
    }

    private String prepareSignupData() {
        JSONObject mainObject = new JSONObject();
        try {
            // The email serves as the username as well.
            mainObject.put("username", email.getText().toString());
            mainObject.put("password1", password.getText().toString());
            mainObject.put("password2", password2.getText().toString());
            mainObject.put("email", email.getText().toString());
            mainObject.put("first_name", firstName.getText().toString());
            mainObject.put("last_name", lastName.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mainObject.toString();
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            body = response.body().string();
            // Must match the test in postexecute, so that the key is saved exactly when the screen
            // moves on to MainActivity.
            if (response.code() == 201 || response.code() == 200) {
                // optString gives "" when there is no key; an empty key is stored, and send then
                // adds no Authorization header.
                String key = new JSONObject(body).optString("key");
                SharedPrefUtil.getSharedPref(this).edit().putString("key", key).commit();
                // Both commits are synchronous, so both values are stored before postexecute
                // starts MainActivity.
                SharedPrefUtil.getSharedPref(this).edit().putString("username", email.getText().toString()).commit();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, Response response) {
        // Same status test as in processResponse; on any other code the screen stays open with the
        // reply text shown.
        if (response.code() == 201 || response.code() == 200) {
            Util.showToast("Welcome. Signup successfull", this);
            startActivity(new Intent(this, MainActivity.class));
            finish();
        } else {
            Util.showToast("Cannot signup: " + body, this);
        }
    }

    @Override
    public String preparePostData(String url, String data) {
        // Not used by this screen.
        return null;
    }
}
