/*
 * Loads the current user's profile into an editable bio field and image, and saves edits back to
 * the same endpoint. onCreate sends a GET at once. The save button sends a multipart POST with the
 * bio and, if one was picked, the photo. Both requests report through the same Callbacks methods:
 * processResponse stores the response text in body, and postexecute tells a load from a save by
 * the request's HTTP method.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Util;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the logged-in user's bio and photo. ProfileSettingsActivity shows the change on return.
 */
public class UpdateProfile extends AppCompatActivity implements Callbacks {

    /**
     * Request code for the gallery pick; onActivityResult accepts results only when they carry
     * this code.
     */
    private static final int PICK_PHOTO = 1;
    /**
     * One URL serves both reading the profile (GET) and saving it (POST).
     */
    private String url_profile = Constants.base_url + "api/v1/user-profile/";
    private EditText about;
    private ImageView photo;
    /**
     * Stays null until a picture is picked, so a save without picking sends the bio alone.
     */
    private Uri photoUri;
    /**
     * Response text kept between processResponse and postexecute, which uses it for both the error
     * toast and the profile JSON.
     */
    private String body;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        about = findViewById(R.id.about);
        photo = findViewById(R.id.profile_image);
        // Tapping the image opens a picker limited to image types; the chosen Uri returns through
        // onActivityResult.
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, PICK_PHOTO);
            }
        });

        findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MultipartBody.Builder builder = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("about", about.getText().toString());
                // A read failure aborts the save with a toast, so no request is sent and the
                // screen stays open.
                if (photoUri != null) {
                    try {
                        builder.addFormDataPart("photo1", "photo1.jpg", RequestBody.create(
                                MediaType.parse("image/jpeg"), CameraActivity.readFile(UpdateProfile.this, photoUri)));
                    } catch (IOException e) {
                        Util.showToast("Cannot read the photo", UpdateProfile.this);
                        return;
                    }
                }
                new PostRequest().postRequest(url_profile, builder.build(), UpdateProfile.this, UpdateProfile.this);
            }
        });

        // Fills the form from the server as soon as the screen opens; the reply is handled in
        // postexecute's GET branch.
        new GetRequest().getRequest(url_profile, this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null result leaves photoUri and the shown image unchanged.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            photoUri = data.getData();
            Glide.with(this).load(photoUri).into(photo);
        }
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            // The response body can be read only once, so its text is saved for postexecute.
            body = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void postexecute(String url, Response response) {
        if (!response.isSuccessful()) {
            Util.showToast("Cannot update profile: " + body, this);
        } else if ("POST".equals(response.request().method())) {
            Util.showToast("Profile updated", this);
            finish();
        } else {
            try {
                // Expects an object with a "results" array and uses the first profile; an empty
                // array throws JSONException, which is caught, leaving the fields blank.
                JSONObject profile = new JSONObject(body).getJSONArray("results").getJSONObject(0);
                about.setText(profile.optString("about"));
                // An empty or very short photo1 value keeps the layout's current image instead of
                // loading one.
                if (profile.optString("photo1").length() > 5)
                    Glide.with(this).load(profile.optString("photo1")).into(photo);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }
}
