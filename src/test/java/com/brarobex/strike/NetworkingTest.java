/*
 * Checks how GetRequest behaves when no server answers. With the backend stopped, a request to the
 * updates endpoint must reach the callbacks' preexecute and nothing after it. A Recorder
 * implementing Callbacks logs each call as one line, so the test can count them.
 */
package com.brarobex.strike;

import static org.junit.Assert.assertEquals;

import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;

import org.junit.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;

/** GetRequest's error path, which no job test takes. */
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
                // string() consumes the response body, so each response is recorded once; an
                // IOException fails the test.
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
            // Returns null because only GET requests are made here.
            return null;
        }
    }

    @Test
    public void noServerMeansNoCallbackAfterPreexecute() {
        backend.stop();
        Recorder recorder = new Recorder();
        new GetRequest().getRequest(Constants.base_url + "api/v1/app-updates", recorder, context());
        idle();
        // Exactly one entry, the pre line, must exist: neither processResponse nor postexecute
        // runs when the connection fails.
        assertEquals(1, recorder.calls.size());
        backend = null;
    }
}
