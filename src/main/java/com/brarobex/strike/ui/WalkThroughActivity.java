/*
 * Shows an onboarding image slider and a get-started button that records the walkthrough as done
 * and moves on to MainActivity. The slider is filled from a map of three drawables, and each slide
 * carries its map key under the bundle entry extra. The slider is then given its transformer, a
 * centred indicator, a description animation and a duration. Tapping the button stores
 * walkthrough_done right away. After a one-second delay it stops the button's animation, starts
 * MainActivity and finishes this screen.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import br.com.simplepass.loading_button_lib.customViews.CircularProgressButton;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.brarobex.strike.R;
import com.brarobex.strike.utils.SharedPrefUtil;

import java.util.HashMap;

public class WalkThroughActivity extends AppCompatActivity implements BaseSliderView.OnSliderClickListener {
    private SliderLayout mDemoSlider;
    private CircularProgressButton getStarted;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_walk_through);

        // The status bar colour can only be set from API 21, and it also needs the flag that lets
        // the window draw the system bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#888888"));
        }

        getStarted = findViewById(R.id.getStarted);
        getStarted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // commit writes the flag synchronously, so it is saved before the delayed switch
                // to MainActivity.
                SharedPrefUtil.getSharedPref(WalkThroughActivity.this).edit().putBoolean("walkthrough_done", true).commit();

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getStarted.revertAnimation();
                        Intent intent = new Intent(WalkThroughActivity.this, MainActivity.class);
                        startActivity(intent);
                        // Finishing removes the walkthrough from the back stack, so pressing back
                        // in MainActivity does not return here.
                        WalkThroughActivity.this.finish();
                    }
                }, 1000);
            }
        });

        setupSlider();
    }

    private void setupSlider() {
        mDemoSlider = findViewById(R.id.slider);
        HashMap<String, Integer> file_maps = new HashMap<String, Integer>();
        file_maps.put("video", R.drawable.undraw_videographer_nnc7);
        file_maps.put("dance", R.drawable.undraw_workout_gcgu);
        file_maps.put("paint", R.drawable.undraw_creativity_wqmm);

        // HashMap keys come back in no set order, so the slide order need not match the order of
        // the puts.
        for (String name : file_maps.keySet()) {
            DefaultSliderView sliderView = new DefaultSliderView(this);
            sliderView.image(file_maps.get(name))
                    .setScaleType(BaseSliderView.ScaleType.CenterInside)
                    .setOnSliderClickListener(this);
            sliderView.bundle(new Bundle());
            sliderView.getBundle().putString("extra", name);

            mDemoSlider.addSlider(sliderView);
        }

        mDemoSlider.setPresetTransformer(SliderLayout.Transformer.Default);

        mDemoSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        DescriptionAnimation customAnimation = new DescriptionAnimation();
        mDemoSlider.setCustomAnimation(customAnimation);
        mDemoSlider.setDuration(5000);
    }

    /**
     * Slide taps are accepted with no action.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }
}
