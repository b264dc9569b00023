package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.Response;

/** GetRequest and PostRequest, which every screen's jobs go through. */
public class NetworkingTest extends AppTestCase {

    /** Records the calls in order, with the status and body each saw. */
    private static class Recorder implements Callbacks {
        final List<String> calls = new ArrayList<>();

        @Override
        public void preexecute(String url) {
            calls.add("pre " + url);
        }

        @Override
        public void processResponse(Response response, String url) {
            try {
                calls.add("process " + response.code() + " " + response.body().string());
            } catch (IOException e) {
                throw new AssertionError(e);
            }
        }

        @Override
        public void postexecute(String url, Response response) {
            calls.add("post " + response.code() + " " + url);
        }

        @Override
        public String preparePostData(String url, String data) {
            return null;
        }
    }

    @Test
    public void callbacksRunInOrderAndAStoredKeyGoesOutAsToken() throws Exception {
        String url = Constants.base_url + "api/v1/users/?show_self=true";
        Recorder anonymous = new Recorder();
        new GetRequest().getRequest(url, anonymous, context());
        idle();
        assertEquals("pre " + url, anonymous.calls.get(0));
        assertTrue(anonymous.calls.get(1).startsWith("process 401 "));
        assertEquals("post 401 " + url, anonymous.calls.get(2));

        loginAs("carla@example.com", "carla123");
        Recorder carla = new Recorder();
        new GetRequest().getRequest(url, carla, context());
        idle();
        assertTrue(carla.calls.get(1), carla.calls.get(1).startsWith("process 200 ") && carla.calls.get(1).contains("\"first_name\":\"Carla\""));
    }

    @Test
    public void postsJsonAndMultipartBodies() throws Exception {
        Recorder login = new Recorder();
        String loginUrl = Constants.base_url + "rest-auth/login/";
        new PostRequest().postRequest(loginUrl, "{\"email\": \"ben@example.com\", \"password\": \"ben123\"}", login, context());
        idle();
        assertTrue(login.calls.get(1).contains("\"key\""));

        loginAs("ben@example.com", "ben123");
        Recorder views = new Recorder();
        new PostRequest().postRequest(Constants.base_url + "api/v1/views/",
                new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userpost", "20").build(), views, context());
        idle();
        assertTrue(views.calls.get(2).startsWith("post 201 "));
        assertEquals(1, backend.rows("elearning").get(0).getInt("views"));
    }

    @Test
    public void noServerMeansNoCallbackAfterPreexecute() {
        backend.stop();
        Recorder recorder = new Recorder();
        new GetRequest().getRequest(Constants.base_url + "api/v1/app-updates", recorder, context());
        idle();
        assertEquals(1, recorder.calls.size());
        backend = null;
    }
}
