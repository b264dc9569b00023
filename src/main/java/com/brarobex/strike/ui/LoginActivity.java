/*
 * Logs a user in with email and password or through Facebook, and stores the token the server
 * returns. A typed login posts prepareData to the login URL. A Facebook sign-in fetches the
 * profile, puts the email into the username field, sets isFbLogin and posts the same login with a
 * fixed password. If that login fails, postexecute registers the account through the sign-up URL
 * using the profile fields. processResponse reads each body into the body field and on success
 * saves "key" and "username" in shared preferences. postexecute stops the spinner, shows any error
 * using body, and opens the main screen. The two methods share isFbLogin, the profile strings and
 * body.
 */
package com.brarobex.strike.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements Callbacks {

    private static final String EMAIL = "email";
    private CircularProgressButton login;
    private EditText username, password;
    private String url_login = Constants.base_url+"rest-auth/login/";
    private String url_signup = Constants.base_url+"rest-auth/registration/";
    private String url_register_gcm = Constants.base_url+"api/v1/device/gcm/";
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    /**
     * Filled only by the Facebook profile callback; read by prepareSignupData and by the sign-up
     * branch of processResponse.
     */
    private String emailString, lastNameString, firstnameString;
    /**
     * Selects the fixed password in prepareData and prepareSignupData, and decides whether a
     * failed login falls back to sign-up.
     */
    private boolean isFbLogin=false;
    private TextView forgotPassword;
    /**
     * Last response body read by processResponse; postexecute shows it in the login error toast.
     */
    private String body;
    private String gcmBody;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // setStatusBarColor exists only from API 21, and the status bar color takes effect only
        // with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);

        login = findViewById(R.id.loginButton);
        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner keeps running until postexecute stops it.
                login.startAnimation();
                // A typed login is never a Facebook one, even after a Facebook sign-in failed.
                isFbLogin = false;
                String postBody = prepareData();

                new PostRequest().postRequest(url_login, postBody,LoginActivity.this,LoginActivity.this);

            }
        });

        findViewById(R.id.signup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(intent);
            }
        });
        // This manager only receives the sign-in result because onActivityResult forwards to it;
        // without that the callback below is never called.
        callbackManager = CallbackManager.Factory.create();
        loginButton = findViewById(R.id.login_button);
        // The email permission is requested because the profile callback reads the "email" field.
        loginButton.setReadPermissions(Arrays.asList(EMAIL));
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Log.e("facebook response", loginResult.toString());
                        GraphRequest request = GraphRequest.newMeRequest(
                                loginResult.getAccessToken(),
                                new GraphRequest.GraphJSONObjectCallback() {
                                    @Override
                                    public void onCompleted(JSONObject object, GraphResponse response) {
                                        Log.v("LoginActivity", response.toString());
                                        // A failed me-request hands over no profile.
                                        if (object == null) {
                                            Util.showToast("Cannot login: no Facebook profile", LoginActivity.this);
                                            return;
                                        }
                                        try {
                                            // getString throws JSONException when "email" is
                                            // absent, e.g. if the permission was declined; the
                                            // catch below shows it in a toast. The name is split
                                            // on spaces, so "Ann Lee Smith" gives first name
                                            // "Ann", last name "Lee", and later parts are dropped.
                                            emailString = object.getString("email");
                                            String[] splittedName = object.getString("name").split(" ");
                                            // prepareData reads the email from this field, and
                                            // processResponse later stores the same text as the
                                            // username.
                                            username.setText(emailString);
                                            firstnameString = splittedName[0];
                                            // a single-word name has no last part
                                            lastNameString = splittedName.length > 1 ? splittedName[1] : "";

                                            isFbLogin = true;
                                            String postBody = prepareData();

                                            new PostRequest().postRequest(url_login, postBody,LoginActivity.this,LoginActivity.this);

                                            Log.e("profile", emailString);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Util.showToast("Cannot login: " + e.getMessage(), LoginActivity.this);
                                        }
                                    }

                                });

                        // Limits the profile request to these fields; executeAsync runs it and the
                        // result arrives in onCompleted above.
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,email,gender");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        Log.e("fb cancelled", "cancelled");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.e("fb exception", exception.toString());
                    }
                });

        forgotPassword = findViewById(R.id.forgotPassword);
        forgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the password reset page in whatever app handles the URL.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.base_url+"account/reset_password"));
                startActivity(intent);
            }
        });
    }

    /**
     * Builds {"email": ..., "password": ...}; the email comes from the username field. When
     * isFbLogin is set, the fixed password is used instead of the password field.
     */
    private String prepareData() {
        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("email", username.getText().toString());
            if(isFbLogin){
                mainObject.put("password", "temp@123");
            } else {
                mainObject.put("password", password.getText().toString());
            }
        }catch(JSONException e){
            e.printStackTrace();
        }

        return mainObject.toString();
    }


    @Override
    public void postexecute(String ur, Response response) {

        // Ends the spinner started on click before any outcome is handled.
        login.stopAnimation();
        login.revertAnimation();

        if (!response.isSuccessful()) {
            // Clears the Facebook session on every failed response.
            LoginManager.getInstance().logOut();

            // a failed Facebook login falls back to registering the account
            if(isFbLogin&& ur.equalsIgnoreCase(url_login)){
                String signupData = prepareSignupData();
                new PostRequest().postRequest(url_signup, signupData,this,this);

            } else {
                // body holds the text processResponse read from this failed response.
                Util.showToast("Cannot login: "+body,this);
            }
            return;
        }

        // A successful login opens the main screen and closes this one.
        if(ur.equalsIgnoreCase(url_login)){
            Util.showToast("Welcome. Login successfull",this);
            Intent intent = new Intent(this,MainActivity.class);
            startActivity(intent);
            finish();
        }

        if(ur.equalsIgnoreCase(url_signup)){

            // isSuccessful already held, so this accepts only 200 and 201; another 2xx reply, such
            // as 204, shows nothing and stays on this screen.
            if(response.code()==201||response.code()==200){

                Util.showToast("Welcome. Signup successfull",this);
                Intent intent =  new Intent(this,MainActivity.class);
                startActivity(intent);
                finish();
            }
        }
        else if(ur.equalsIgnoreCase(url_register_gcm)){
            Intent intent =  new Intent(this,MainActivity.class);
            startActivity(intent);
        }
    }


    @Override
    public void processResponse(Response response, String url) {

        try {
            // Each body is read once and kept in the field, because postexecute needs it again for
            // the error toast.
            body = response.body().string();
            if (url.equalsIgnoreCase(url_login)) {

                if(!response.isSuccessful()){

                    return;
                }

                JSONObject json= new JSONObject(body);
                // optString returns "" when "key" is missing, and an empty stored key is treated
                // as not logged in elsewhere.
                String key = json.optString("key");

                // commit() writes synchronously and returns after the save. The username stored is
                // the text of the field, which holds the email in both the typed and the Facebook
                // login.
                SharedPrefUtil.getSharedPref(this).edit().putString("key",key).commit();
                SharedPrefUtil.getSharedPref(this).edit().putString("username",username.getText().toString()).commit();

            }

            if (url.equalsIgnoreCase(url_signup)) {

                if(!response.isSuccessful()){


                    return;
                }

                JSONObject json= new JSONObject(body);
                String key = json.optString("key");

                SharedPrefUtil.getSharedPref(this).edit().putString("key",key).commit();
                // After a Facebook sign-up the stored username is the profile email.
                SharedPrefUtil.getSharedPref(this).edit().putString("username",emailString).commit();

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    private String prepareGcmData() {
        String postBody = null;
        String deviceToken = FirebaseInstanceId.getInstance().getToken();

        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("registration_id", deviceToken);
            mainObject.put("device_id",  Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            mainObject.put("active",true);
            mainObject.put("cloud_message_type","FCM");
        }catch(JSONException e){
            e.printStackTrace();
        }
        postBody= mainObject.toString();
        return postBody;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards the result to the Facebook manager, which calls the FacebookCallback registered
        // in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Uses the Facebook email as both username and email. The password pair is added only when
     * isFbLogin is set, which is the case in the fallback branch of postexecute that calls this
     * method.
     */
    private String prepareSignupData() {

        JSONObject mainObject = new JSONObject();
        try {
            mainObject.put("username", emailString);
            if(isFbLogin){
                mainObject.put("password1", "temp@123");
                mainObject.put("password2", "temp@123");
            }
            mainObject.put("email", emailString);
            mainObject.put("first_name", firstnameString);
            mainObject.put("last_name", lastNameString);


        }catch(JSONException e){
            e.printStackTrace();
        }

        return mainObject.toString();
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }
}
