/*
 * Covers the entry flow: the launcher's routing on stored preferences, the walkthrough slides,
 * email login, Facebook sign-in, the reset-password link and signup. Preferences are written with
 * commit, which writes synchronously, so each value is stored before the next screen starts.
 * Results are checked through toasts, stored preferences, the next started intent and backend user
 * rows. One test swaps the backend for a local HTTP server that refuses every request, to see how
 * login reports the refusal.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import com.brarobex.strike.ui.LaunchActivity;
import com.brarobex.strike.ui.LoginActivity;
import com.brarobex.strike.ui.MainActivity;
import com.brarobex.strike.ui.SignupActivity;
import com.brarobex.strike.ui.WalkThroughActivity;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;

/** Start, walkthrough, email and Facebook login, forgotten password, sign up. */
public class LaunchTest extends AppTestCase {

    /**
     * Marks the walkthrough as seen, which is the flag the launcher checks before choosing where
     * to go.
     */
    private static void walkthroughDone() {
        SharedPrefUtil.getSharedPref(context()).edit().putBoolean("walkthrough_done", true).commit();
    }

    @Test
    public void launcherRoutesBySavedKeyAndWalkthroughFlag() {
        // With no key and no flag, the launcher starts the walkthrough and finishes itself. A
        // stored key alone then sends it to home, so the key takes precedence even without the
        // flag.
        LaunchActivity first = start(LaunchActivity.class);
        assertEquals(WalkThroughActivity.class.getName(), nextStarted(first).getComponent().getClassName());
        assertTrue(first.isFinishing());

        SharedPrefUtil.getSharedPref(context()).edit().putString("key", "k").commit();
        LaunchActivity loggedIn = start(LaunchActivity.class);
        assertEquals(MainActivity.class.getName(), nextStarted(loggedIn).getComponent().getClassName());
    }

    @Test
    public void returningUserSeesTitleLoginAndSignup() {
        walkthroughDone();
        // With the flag set and no key, the launcher stays open as the title screen.
        LaunchActivity launch = start(LaunchActivity.class);
        assertFalse(launch.isFinishing());
        assertEquals("Strike", text(launch, R.id.title));

        click(launch, R.id.textViewSignup);
        assertEquals(SignupActivity.class.getName(), nextStarted(launch).getComponent().getClassName());

        // The login button disables itself and starts nothing at once. The login screen starts
        // only after a 1000 ms wait.
        click(launch, R.id.circularButton1);
        assertFalse(launch.findViewById(R.id.circularButton1).isEnabled());
        assertNull(nextStarted(launch));
        wait(1000);
        assertEquals(LoginActivity.class.getName(), nextStarted(launch).getComponent().getClassName());
    }

    @Test
    public void walkthroughShowsThreeSlidesAndGetStartedOpensHome() {
        WalkThroughActivity walk = start(WalkThroughActivity.class);
        // The slider's first child frame holds one child per slide, three in all.
        ViewGroup sliderFrame = (ViewGroup) ((ViewGroup) walk.findViewById(R.id.slider)).getChildAt(0);
        assertEquals(3, ((ViewGroup) sliderFrame.getChildAt(0)).getChildCount());

        // Get started stores the flag immediately, while home opens only after a delay.
        click(walk, R.id.getStarted);
        assertTrue(SharedPrefUtil.getSharedPref(context()).getBoolean("walkthrough_done", false));
        wait(1000);
        assertEquals(MainActivity.class.getName(), nextStarted(walk).getComponent().getClassName());
    }

    @Test
    public void emailLoginStoresKeyOrShowsTheServerError() {
        LoginActivity login = start(LoginActivity.class);
        // A wrong password shows the server's error after the login prefix, stores no key, and
        // re-enables the button for another try.
        type(login, R.id.username, "asha@example.com");
        type(login, R.id.password, "wrong");
        click(login, R.id.loginButton);
        assertTrue(toast().startsWith("Cannot login: "));
        assertTrue(toast().contains("Unable to log in"));
        assertEquals("", pref("key"));
        assertTrue(login.findViewById(R.id.loginButton).isEnabled());

        // The right password stores a 32-character key and the username, then opens home.
        type(login, R.id.password, "asha123");
        click(login, R.id.loginButton);
        assertEquals("Welcome. Login successfull", toast());
        assertEquals(32, pref("key").length());
        assertEquals("asha@example.com", pref("username"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void loginRefusedWithAnotherStatusLogsNobodyIn() throws Exception {
        backend.stop();
        backend = null;
        // After the backend is stopped, a plain HTTP server on loopback port 8000 answers every
        // path with 403 and a JSON detail, so the app's login request receives that reply.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 8000), 0);
        refusing.createContext("/", exchange -> {
            byte[] body = "{\"detail\": \"Request was throttled.\"}".getBytes();
            exchange.sendResponseHeaders(403, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        refusing.start();
        try {
            LoginActivity login = start(LoginActivity.class);
            type(login, R.id.username, "asha@example.com");
            type(login, R.id.password, "asha123");
            click(login, R.id.loginButton);
            // The refusal's raw body is shown after the prefix; no username is stored and no
            // screen starts.
            assertEquals("Cannot login: {\"detail\": \"Request was throttled.\"}", toast());
            assertEquals("", pref("username"));
            assertNull(nextStarted(login));
        } finally {
            // Stopping with delay 0 frees the port at once, even when an assertion failed.
            refusing.stop(0);
        }
    }

    @Test
    public void failedFacebookSignInsLeaveTheTypedLoginWorking() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // With no signed-in profile set, completing the sign-in reports the missing profile.
        GraphRequest.setSignedInProfile(null);
        LoginManager.getInstance().completeSignIn(new LoginResult(new AccessToken()));
        idle();
        assertEquals("Cannot login: no Facebook profile", toast());

        // A profile whose email is already registered is refused. Typing the password into the
        // same form afterwards still logs in.
        GraphRequest.setSignedInProfile(new JSONObject().put("email", "asha@example.com").put("name", "Asha Rao"));
        LoginManager.getInstance().completeSignIn(new LoginResult(new AccessToken()));
        idle();
        assertTrue(toast().contains("already registered"));
        type(login, R.id.password, "asha123");
        click(login, R.id.loginButton);
        assertEquals("Welcome. Login successfull", toast());
    }

    @Test
    public void facebookSignInLogsInOrRegistersTheAccount() throws Exception {
        LoginActivity login = start(LoginActivity.class);
        // A new email registers a fourth user row, with last_name taken from the surname part of
        // the profile name. It also stores a 32-character key and opens home.
        GraphRequest.setSignedInProfile(new JSONObject().put("email", "nia@example.com").put("name", "Nia Blue"));
        LoginManager.getInstance().completeSignIn(new LoginResult(new AccessToken()));
        idle();
        assertEquals("Welcome. Signup successfull", toast());
        assertEquals("nia@example.com", pref("username"));
        assertEquals(32, pref("key").length());
        JSONObject user = backend.rows("users").get(3);
        assertEquals("nia@example.com", user.getString("email"));
        assertEquals("Blue", user.getString("last_name"));
        assertEquals(MainActivity.class.getName(), nextStarted(login).getComponent().getClassName());
    }

    @Test
    public void forgotPasswordOpensTheResetPage() {
        LoginActivity login = start(LoginActivity.class);
        // Forgot password opens the reset page under the base URL through a view intent.
        click(login, R.id.forgotPassword);
        Intent browse = nextStarted(login);
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals(Uri.parse(Constants.base_url + "account/reset_password"), browse.getData());
    }

    @Test
    public void signupRegistersOrExplainsWhyNot() {
        SignupActivity signup = start(SignupActivity.class);
        // Without a first name, the form is refused before any account is created: the users table
        // keeps its 3 seeded rows.
        type(signup, R.id.email, "dev@example.com");
        type(signup, R.id.lastName, "Shah");
        type(signup, R.id.password, "pw12345");
        type(signup, R.id.password2, "pw12345");
        click(signup, R.id.signupButton);
        assertEquals("Enter First Name", toast());
        assertEquals(3, backend.rows("users").size());

        type(signup, R.id.firstName, "Dev");
        // A registered email is refused. Switching back to a new email then succeeds, adding a
        // fourth user and opening home.
        type(signup, R.id.email, "ben@example.com");
        click(signup, R.id.signupButton);
        assertTrue(toast().contains("already registered"));

        type(signup, R.id.email, "dev@example.com");
        click(signup, R.id.signupButton);
        assertEquals("Welcome. Signup successfull", toast());
        assertEquals("dev@example.com", pref("username"));
        assertEquals(4, backend.rows("users").size());
        assertEquals(MainActivity.class.getName(), nextStarted(signup).getComponent().getClassName());
    }
}
