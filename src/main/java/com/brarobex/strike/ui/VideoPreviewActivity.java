/*
 * Plays the video whose Uri arrives in the intent extra named video and attaches a MediaController
 * for playback controls. When the player is prepared, it shows the video's pixel size, sets the
 * view's height so the view matches the video's aspect ratio at its current width, and starts
 * playback. Tapping the video starts it again if it is not playing.
 */
package com.brarobex.strike.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.brarobex.strike.R;
import com.brarobex.strike.utils.MessageView;

public class VideoPreviewActivity extends Activity {
    private VideoView videoView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);

        videoView = findViewById(R.id.video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playVideo();
            }
        });

        final MessageView viewDims = findViewById(R.id.actualResolution);
        Uri videoUri = getIntent().getParcelableExtra("video");

        //setting MediaController and URI; playback starts once prepared
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        mediaController.setMediaPlayer(videoView);
        videoView.setMediaController(mediaController);
        videoView.setVideoURI(videoUri);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                viewDims.setTitle("Actual resolution");
                viewDims.setMessage(mediaPlayer.getVideoWidth() + " x " + mediaPlayer.getVideoHeight());

                ViewGroup.LayoutParams layoutParams = videoView.getLayoutParams();
                float videoWidth = mediaPlayer.getVideoWidth();
                float videoHeight = mediaPlayer.getVideoHeight();
                float viewWidth = videoView.getWidth();
                // The height follows the video's ratio at the view's width: a 1920 x 1080 video in
                // a 1080-pixel-wide view gets 1080 × 0.5625 = 607.5, cast to 607.
                layoutParams.height = (int) (viewWidth * (videoHeight / videoWidth));
                videoView.setLayoutParams(layoutParams);
                playVideo();
            }
        });
    }

    void playVideo() {
        // Skips start while already playing, so a tap during playback changes nothing.
        if (videoView.isPlaying()) return;
        videoView.start();
    }
}
