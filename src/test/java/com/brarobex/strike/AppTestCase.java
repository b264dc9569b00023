package com.brarobex.strike;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

import com.brarobex.strike.utils.SharedPrefUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/**
 * Runs the app under Robolectric against a fresh backend stand-in on the port Constants.base_url
 * names. Requests run on the calling thread, and their results arrive when the main looper idles.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer backend;
    /** The tap sounds the app made, in order. */
    protected final List<ShadowMediaPlayer> sounds = new ArrayList<>();

    @Before
    public void startBackend() throws Exception {
        backend = BackendServer.start(8000);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.add(shadow));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopBackend() {
        if (backend != null) backend.stop();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Logs in as a seeded user the way LoginActivity does: by storing the key the server gives. */
    protected void loginAs(String email, String password) throws Exception {
        String key = keyOf(email, password);
        SharedPrefUtil.getSharedPref(context()).edit().putString("key", key).putString("username", email).commit();
    }

    /** The key the server gives a seeded user at login. */
    protected static String keyOf(String email, String password) throws Exception {
        okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder()
                .url(com.brarobex.strike.utils.Constants.base_url + "rest-auth/login/")
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"),
                        new JSONObject().put("email", email).put("password", password).toString()))
                .build()).execute();
        return new JSONObject(response.body().string()).getString("key");
    }

    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Lets the main looper's clock run, for delayed work (button animations, showcase delay). */
    protected static void wait(int millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        idle();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context(), type));
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The view of row `position` of a list on screen. */
    protected static View row(Activity activity, int listId, int position) {
        RecyclerView list = (RecyclerView) activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Requests sent from now on wait here, unanswered, until answer() runs them. */
    protected static List<Runnable> holdRequests() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    protected static void answer(List<Runnable> held) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        while (!held.isEmpty()) held.remove(0).run();
        idle();
    }

    /** How many rows a list shows once its screen has drawn for half a second. */
    protected static int shownRows(Activity activity, int listId) {
        wait(500);
        return ((RecyclerView) activity.findViewById(listId)).getChildCount();
    }

    /** Takes the fragment in a container off its screen and puts it back: its view is made again. */
    protected static void recreateView(FragmentActivity activity, int containerId) {
        FragmentManager fragments = activity.getSupportFragmentManager();
        Fragment fragment = fragments.findFragmentById(containerId);
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        idle();
    }

    /**
     * Serves /fast.png, 16 x 8, at once and /slow.png, 8 x 8, only when the check lets it through:
     * a picture that loads slowly over a slow network.
     */
    protected static class Pictures {
        final HttpServer server;
        final CountDownLatch slow = new CountDownLatch(1);

        Pictures() throws Exception {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", exchange -> {
                boolean fast = exchange.getRequestURI().getPath().equals("/fast.png");
                try {
                    if (!fast) slow.await();
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    ImageIO.write(new BufferedImage(fast ? 16 : 8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
                    exchange.sendResponseHeaders(200, png.size());
                    exchange.getResponseBody().write(png.toByteArray());
                } catch (InterruptedException e) {
                    exchange.sendResponseHeaders(500, -1);
                }
                exchange.close();
            });
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }

        String url(String name) {
            return "http://localhost:" + server.getAddress().getPort() + "/" + name;
        }

        /**
         * Row 0 shows the fast picture and row 1 waits for the slow one. Row 1's holder is then
         * recycled for row 0, as scrolling does, and the slow picture is let through: the holder
         * must keep the picture of the row it now shows.
         */
        void assertRecycledRowKeepsItsPicture(Activity activity, int listId, int imageId) throws Exception {
            try {
                RecyclerView list = (RecyclerView) activity.findViewById(listId);
                row(activity, listId, 0);
                ImageView first = (ImageView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(imageId);
                waitForWidth(first, 16);
                RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(1);
                list.getAdapter().bindViewHolder(recycled, 0);
                ImageView image = (ImageView) recycled.itemView.findViewById(imageId);
                waitForWidth(image, 16);
                slow.countDown();
                waitForWidth(image, 8);
                assertEquals(16, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
            } finally {
                slow.countDown();
                server.stop(0);
            }
        }

        private static void waitForWidth(ImageView image, int width) throws InterruptedException {
            for (int i = 0; i < 100 && !(image.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == width); i++) {
                Thread.sleep(10);
                AppTestCase.wait(20);
            }
        }
    }

    protected static int count(Activity activity, int listId) {
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String pref(String name) {
        return SharedPrefUtil.getSharedPref(context()).getString(name, "");
    }

    protected static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** All the text on screen under the view, one piece a line. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }
}
