/*
 * Stand-in for the showcase library's MaterialShowcaseSequence (not served by a registry): shows
 * each item's text with its dismiss button over the activity, one after another, after the
 * configured delay. A sequence id that has played through is remembered on the device and does
 * not play again.
 */
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Each item's overlay is posted after config.delay, and its dismiss button removes that overlay
 * and posts the next one; the id is stored only after the last item is dismissed, so a finishing
 * activity stops the chain without it being recorded. This stub ignores the target view, unlike
 * the library, which highlights it.
 */
public class MaterialShowcaseSequence {
    private final Activity activity;
    private final String id;
    private final SharedPreferences prefs;
    private final ArrayList<String[]> items = new ArrayList<>();
    private ShowcaseConfig config = new ShowcaseConfig();

    public MaterialShowcaseSequence(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
        this.prefs = activity.getSharedPreferences("material_showcaseview_prefs", Activity.MODE_PRIVATE);
    }

    public void setConfig(ShowcaseConfig config) {
        this.config = config;
    }

    public MaterialShowcaseSequence addSequenceItem(View target, String content, String dismissText) {
        items.add(new String[]{content, dismissText});
        return this;
    }

    public void start() {
        if (prefs.getBoolean(id, false)) {
            return;
        }
        showItem(0);
    }

    private void showItem(final int index) {
        if (index >= items.size()) {
            prefs.edit().putBoolean(id, true).apply();
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity.isFinishing()) {
                    return;
                }
                final ViewGroup root = activity.findViewById(android.R.id.content);
                LinearLayout overlay = new LinearLayout(activity);
                overlay.setOrientation(LinearLayout.VERTICAL);
                overlay.setGravity(Gravity.CENTER);
                overlay.setBackgroundColor(Color.argb(220, 0, 0, 0));
                overlay.setClickable(true);
                TextView content = new TextView(activity);
                content.setTextColor(Color.WHITE);
                content.setTextSize(18);
                content.setPadding(48, 48, 48, 48);
                content.setText(items.get(index)[0]);
                Button dismiss = new Button(activity);
                dismiss.setText(items.get(index)[1]);
                overlay.addView(content);
                overlay.addView(dismiss);
                final View shown = overlay;
                dismiss.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        root.removeView(shown);
                        showItem(index + 1);
                    }
                });
                root.addView(overlay, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }, config.delay);
    }
}
