/*
 * Plays one post's video with ExoPlayer and shows its text, author, like and view counts, with
 * controls to like, comment, share, open the author's profile or hire them. The post comes either
 * from a deep-link URI, whose "postid" is fetched from the user-post endpoint, or from a UserPost
 * passed as an intent extra. Both paths end in localData, which fills the views, builds the player
 * and reports a view. Network replies arrive through the Callbacks methods: processResponse parses
 * a fetched post into userPost, and postexecute acts on like results and on the fetched post. The
 * player is created and released with the lifecycle, carrying position, window and play state
 * between instances.
 */
package com.brarobex.strike.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.brarobex.strike.R;
import com.brarobex.strike.adapter.UserPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PlayerActivity extends AppCompatActivity implements Callbacks, UserPostListAdapter.CommentInterface {


    /**
     * Prefix only: the post id is appended for a single fetch, so replies are matched with
     * contains() rather than equality.
     */
    String url_user_post = Constants.base_url + "api/v1/user-post/?id=";
    private SimpleExoPlayer player;
    private PlayerView playerView;
    /**
     * Playback state kept across player instances: releasePlayer stores these and initializePlayer
     * restores them, so a stop and restart resumes at the same point.
     */
    private boolean playWhenReady = true;
    private int currentWindow = 0;
    private long playbackPosition = 0;
    private ViewGroup like;
    private UserPost userPost;
    private ImageView likeImage;
    private TextView tvPostText, tvUserName;
    private TextView likes, tvviews;
    private CircleImageView profile_image;
    /**
     * Stays null until a post is loaded, which keeps onStart and onResume from building a player
     * with nothing to play.
     */
    private String url;
    private String postId;
    private String url_like = Constants.base_url + "api/v1/like/";
    private String url_views = Constants.base_url + "api/v1/views/";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.player_activity);
        // setStatusBarColor exists only from API 21, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.parseColor("#888888"));
        }
        // Views must be bound before either branch below, since localData writes into them.
        initializeListeners();
        // A non-null data URI means the activity was opened from a link. The post must then be
        // fetched, and localData runs later from postexecute.
        Uri uri = getIntent().getData();
        if (uri != null) {
            postId = uri.getQueryParameter("postid");
            new GetRequest().getRequest(url_user_post + postId, PlayerActivity.this, this);
        } else {
            userPost = (UserPost) getIntent().getSerializableExtra("path");
            localData();
        }

        // The list of further posts is added whichever way the post arrived.
        getSupportFragmentManager().beginTransaction().add(R.id.containerPlayerPost, new PlayerPostsFragment()).commit();

    }

    private void initializeListeners() {

        // Read once at setup. If the activity starts in portrait, widthPixels is the short side,
        // which becomes the screen height after turning. For example, 1080 gives a fullscreen
        // player 1020 px tall.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        final int height = metrics.heightPixels;
        final int width = metrics.widthPixels;

        profile_image = findViewById(R.id.profile_image);

        playerView = findViewById(R.id.video_view);

        findViewById(R.id.fullscreen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles on the current orientation. The portrait branch does the same as
                // onBackPressed in landscape.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    findViewById(R.id.otherThanPlayer).setVisibility(View.VISIBLE);
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                } else {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    findViewById(R.id.otherThanPlayer).setVisibility(View.GONE);
                    playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width - 60));

                }
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        tvPostText = findViewById(R.id.tvPostText);
        tvUserName = findViewById(R.id.tvUserName);
        likes = findViewById(R.id.likes);
        tvviews = findViewById(R.id.tvviews);
        likeImage = findViewById(R.id.likeImage);
        findViewById(R.id.like).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Animation animation = AnimationUtils.loadAnimation(PlayerActivity.this, R.anim.popup);
                findViewById(R.id.likeImage).startAnimation(animation);
                // A new MediaPlayer is made on each tap. The completion listener releases it after
                // the pop sound finishes.
                final MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();
                // A missing or empty "key" preference counts as logged out and redirects to login
                // instead of sending the like. A deep-linked post that has not loaded gets no like.
                if (SharedPrefUtil.getSharedPref(PlayerActivity.this).getString("key", "").equalsIgnoreCase("")) {
                    Util.showToast("You must login first", PlayerActivity.this);
                    startActivity(new Intent(PlayerActivity.this, LoginActivity.class));
                } else if (userPost != null) {
                    // The reply is handled in postexecute by matching url_like exactly.
                    RequestBody requestBody = prepareData(userPost);
                    new PostRequest().postRequest(url_like, requestBody, PlayerActivity.this, PlayerActivity.this);
                }
            }
        });

        findViewById(R.id.comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // These handlers check userPost because a linked post may still be loading or may
                // never load.
                if (userPost != null) showComments(userPost);
            }
        });

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing no image view makes share send text only.
                if (userPost != null) share(null, userPost);
            }
        });

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPost == null) return;
                Intent intent = new Intent(PlayerActivity.this, ProfileSettingsActivity.class);
                intent.putExtra("userId", userPost.getUser().getId());
                intent.putExtra("self", false);
                startActivity(intent);
            }
        });
        findViewById(R.id.hire).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userPost == null) return;
                Intent intent = new Intent(PlayerActivity.this, HireActivity.class);
                intent.putExtra("userId", userPost.getUser().getId());
                intent.putExtra("image", "");
                intent.putExtra("name", userPost.getUser().getFirstName());
                startActivity(intent);
            }
        });

    }

    private void localData() {

        // The video address is read from the post's image1 field.
        url = userPost.getImage1();
        tvPostText.setText(userPost.getPostText());
        likes.setText(userPost.getLikes() + " Likes");
        tvviews.setText(userPost.getViews() + " Views");
        // A null last name is replaced by an empty string, so the name is shown as the first name
        // plus a space.
        tvUserName.setText(userPost.getUser().getFirstName() + " " + (userPost.getUser().getLastName() != null ? userPost.getUser().getLastName() : ""));


        // getDrawable(int) needs API 21. Below that, the icon keeps its layout default.
        if (userPost.isIs_liked_by_current_user()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeImage.setImageDrawable(getDrawable(R.drawable.like_filled));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeImage.setImageDrawable(getDrawable(R.drawable.like_line));
            }
        }

        // Called here directly because, on the link path, onStart and onResume ran while url was
        // still null.
        initializePlayer();



        // Each run of localData posts one view for this post. The views reply matches no branch in
        // postexecute and is ignored.
        RequestBody requestBody = prepareData(userPost);
        new PostRequest().postRequest(url_views, requestBody, PlayerActivity.this, PlayerActivity.this);

    }

    /**
     * Builds a fresh player each call. The lifecycle callers check that player is null first.
     */
    private void initializePlayer() {
        // Create a default TrackSelector
        player =
                ExoPlayerFactory.newSimpleInstance(
                        new DefaultRenderersFactory(this),
                        new DefaultTrackSelector(), new DefaultLoadControl());


        playerView.setPlayer(player);
        playerView.setKeepScreenOn(true);
        player.setPlayWhenReady(playWhenReady);
        // The seek happens before prepare. Passing resetPosition false to prepare keeps that saved
        // position instead of starting from zero.
        player.seekTo(currentWindow, playbackPosition);
        MediaSource mediaSource = buildMediaSource(Uri.parse(url));
        player.prepare(mediaSource, false, false);
    }

    /**
     * Plays the URI as a progressive file over HTTP, with the given string sent as the user agent.
     */
    private MediaSource buildMediaSource(Uri uri) {
        return new ExtractorMediaSource.Factory(
                new DefaultHttpDataSourceFactory("exoplayer-codelab")).
                createMediaSource(uri);
    }


    @Override
    public void onStart() {
        super.onStart();
        // From API 24 an activity can be visible in multi-window mode without being resumed, so
        // the player lives from onStart to onStop there. On API 23 and below it lives from
        // onResume to onPause.
        if (com.google.android.exoplayer2.util.Util.SDK_INT > Build.VERSION_CODES.M && player == null && url != null) {
            initializePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= Build.VERSION_CODES.M && player == null && url != null) {
            initializePlayer();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > Build.VERSION_CODES.M) {
            releasePlayer();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            // State is read before release, since a released player cannot be queried.
            playbackPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            playWhenReady = player.getPlayWhenReady();
            player.release();
            player = null;
        }
    }

    /**
     * In landscape, Back first returns to portrait and restores the other views and the player's
     * size. Only in portrait does it leave the activity.
     */
    @Override
    public void onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            findViewById(R.id.otherThanPlayer).setVisibility(View.VISIBLE);
            playerView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A multipart form with a single "userpost" field holding the post id. The same body serves
     * both the like and the views endpoints.
     */
    private RequestBody prepareData(UserPost userPost) {
        MultipartBody.Builder requestBodyBuilder = new MultipartBody.Builder();
        requestBodyBuilder.setType(MultipartBody.FORM);
        requestBodyBuilder.addFormDataPart("userpost", userPost.getId());
        return requestBodyBuilder.build();
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String url, Response result) {
        // A like reply of 200 or 201 fills the icon, 400 means the user had already liked it, and
        // other like codes do nothing. A user-post reply, such as the prefix plus "42", refreshes
        // the screen only once processResponse has set userPost.
        if (url.equalsIgnoreCase(url_like) && (result.code() == 201 || result.code() == 200)) {
            Util.showToast("Post Liked", PlayerActivity.this);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                likeImage.setImageDrawable(getDrawable(R.drawable.like_filled));
            }
        } else if (url.equalsIgnoreCase(url_like) && result.code() == 400) {
            Util.showToast("Post Already Liked", PlayerActivity.this);
        } else if (url.contains(url_user_post) && userPost != null) {
            localData();
        }
    }

    @Override
    public String preparePostData(String url, String keyword) {
        return null;
    }

    /**
     * The body is read once into a string and reused, since an OkHttp body can only be consumed
     * once. On a 400 or an empty result userPost stays unset, so postexecute skips localData.
     */
    @Override
    public void processResponse(Response response, String url) {
        try {
            String responseString = response.body().string();
            Log.e("response ", responseString);
            if (url.contains(url_user_post)) {
                if (response.code() == 400) {
                    return;
                }
                Log.e("TAG", responseString);
                ArrayList<UserPost> userPosts = Parser.parsePosts(responseString, this);
                // The first parsed post is taken as the one to show. A link to a post that is gone
                // finds none, and userPost stays unset.
                if (!userPosts.isEmpty()) userPost = userPosts.get(0);

            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void showComments(UserPost userPost) {
        // The post goes to the comments fragment as a Serializable argument under "userpost".
        Fragment commentsFragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userpost", userPost);
        commentsFragment.setArguments(bundle);
        // The fragment is put on the back stack, so in portrait Back removes the comments before
        // leaving the activity.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.mainContent, commentsFragment).commit();
    }


    private void share(ImageView imageView, UserPost userPost) {

        Bitmap icon = null;
        // The drawable's current layer is cast to BitmapDrawable to get a bitmap to attach.
        if (imageView != null) {
            if (imageView.getDrawable() != null) {
                icon = ((BitmapDrawable) imageView.getDrawable().getCurrent()).getBitmap();
            }
        }
        String shareBodyText = "Help me be the most liked #Striker !!\n" +
                "Just download the Strike app -> https://download.example/app" +
                "\n\nAnd Like my video at: https://www.videoshare.example/?postid="
                + userPost.getId();
        Intent share = new Intent();
        share.setAction(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, shareBodyText);
        // With a bitmap, the image is stored through MediaStore and attached as a stream with an
        // image type. Otherwise only the text is sent.
        if (icon != null) {
            share.putExtra(Intent.EXTRA_STREAM, getImageUri(this, icon));
            share.setType("image/*");
        } else {
            share.setType("text/*");
        }
        // Lets the app chosen in the chooser read the attached content URI.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share, "Share to win Amazon Gift Card"));
    }

    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // insertImage adds the bitmap to the shared image collection and returns its content URI
        // as a string, which is then parsed.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

    }
}
