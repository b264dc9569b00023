/*
 * Binds a list of user posts into RecyclerView rows, showing a video thumbnail with a play button
 * and blurred backdrop, a plain image, or text only, depending on the post's first media path.
 * Taps on a row open the player, profile or hire screens, and the comment button hands the post to
 * the hosting context. Share sends a fixed text with the row's current image. The like button
 * posts the post id through PostRequest with the adapter itself as the Callbacks. postexecute then
 * reads the shared currentPosition field, set on the click, to mark that post liked and raise its
 * count.
 */
package com.brarobex.strike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.brarobex.strike.R;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.ui.HireActivity;
import com.brarobex.strike.ui.LoginActivity;
import com.brarobex.strike.ui.PlayerActivity;
import com.brarobex.strike.ui.ProfileSettingsActivity;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own network callback, so every like request made from any row reports back to
 * the same postexecute and processResponse methods.
 */
public class UserPostListAdapter extends RecyclerView.Adapter<UserPostListAdapter.ViewHolder> implements Callbacks {


    private int previous_selection = 0;
    private LinearLayout currentCommentContainer;

    private ImageView currentLikeButton;


    /**
     * The context given to the constructor must implement this, because the comment button casts
     * mContext to it and would throw a ClassCastException otherwise.
     */
    public interface CommentInterface {
        void showComments(UserPost post);
    }


    private Context mContext;
    private ArrayList<UserPost> mDataset;
    /**
     * Both lists are set to the same list object in the constructor, so getItemCount on mDataset
     * and binding on mVisibleDataset agree in size.
     */
    private ArrayList<UserPost> mVisibleDataset;

    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * Position of the last row whose like button was tapped; -1 until the first tap. A single
     * field serves all rows, so postexecute updates whichever row was tapped most recently.
     */
    private int currentPosition  = -1;

    private String url_like = Constants.base_url + "api/v1/like/";




    // Provide a suitable constructor (depends on the kind of dataset)
    public UserPostListAdapter(ArrayList<UserPost> myDataset, Context context) {
        mVisibleDataset = myDataset;
        mDataset = myDataset;
        mContext = context;

        // With stable ids on, getItemId below returns the position itself, so an item's id changes
        // if rows are inserted or removed before it.
        setHasStableIds(true);

    }


    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public  ImageView image;
        public CircleImageView profileImage;
        public TextView tvUsername, tvPostDate, tvPostText;

        public EditText etComment;

        public ImageView sendComment;

        public LinearLayout commentContainer;

        public TextView likesTv;
        public TextView likeIcon;
        public ViewGroup like, comment , share;

        public ImageView likeImage;

        public TextView postedOn;

        public ImageView playbutton;

        public ImageView bck;

        public TextView views;

        public TextView hire;


        public ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.image);

            profileImage = v.findViewById(R.id.profile_image);
            tvUsername = v.findViewById(R.id.tvUserName);
            tvPostDate = v.findViewById(R.id.tvPostedOn);
            tvPostText = v.findViewById(R.id.tvPostText);

            commentContainer = v.findViewById(R.id.commentContainer);


            playbutton = v.findViewById(R.id.playbutton);


            like = v.findViewById(R.id.like);
            share = v.findViewById(R.id.share);
            comment = v.findViewById(R.id.comment);
            likesTv = v.findViewById(R.id.likes);
            likeIcon = v.findViewById(R.id.likeIcon);
            likeImage = v.findViewById(R.id.likeImage);
            postedOn = v.findViewById(R.id.postedOn);
            views = v.findViewById(R.id.views);
            bck = v.findViewById(R.id.bck);
            hire = v.findViewById(R.id.hire);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public UserPostListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_post_layout, parent, false);

        UserPostListAdapter.ViewHolder vh = new UserPostListAdapter.ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final UserPostListAdapter.ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if(mVisibleDataset.get(position).getImage1().startsWith("http")){
            holder.image.setVisibility(View.VISIBLE);

            // A path containing ".mp4" is treated as a video: its separate thumbnail is shown
            // instead of the file, with a play button over it.
            if(mVisibleDataset.get(position).getImage1().contains(".mp4")){

                holder.image.setVisibility(View.VISIBLE);

                holder.playbutton.setVisibility(View.VISIBLE);






                Log.e("video path", mVisibleDataset.get(position).getVideo_thumbnail());
                Glide.with(mContext)
                        .load(mVisibleDataset.get(position).getVideo_thumbnail())
                        .asBitmap()
                        .placeholder(R.drawable.placeholder)
                        .signature(new StringSignature(String.valueOf(System.currentTimeMillis())))
                        .into(new BitmapImageViewTarget(holder.image) {
                            @Override
                            public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                                // Overriding onResourceReady means the target's default setting of
                                // the image is replaced, so the bitmap is set here by hand before
                                // being blurred.
                                holder.image.setImageBitmap(resource);

                                // blurred copy of the thumbnail as the item background
                                Blurry.with(mContext)
                                        .radius(5)
                                        .sampling(8)
                                        .async()
                                        .from(resource)
                                        .into(holder.bck);

                            }
                        });


            }
            else{
                holder.playbutton.setVisibility(View.GONE);

                holder.image.setVisibility(View.VISIBLE);
                // As a bitmap, because share casts the row's drawable to BitmapDrawable.
                Glide.with(mContext).load(mVisibleDataset.get(position).getImage1()).asBitmap()
                        .placeholder(R.drawable.placeholder).into(holder.image);

                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });

            }

        }
        else{
            holder.image.setVisibility(View.GONE);
            holder.playbutton.setVisibility(View.GONE);
            // Clearing the backdrop keeps a recycled row from showing the blurred thumbnail of a
            // video post bound to it earlier.
            holder.bck.setImageDrawable(null);
        }


        // The font is loaded from assets on every bind rather than once per adapter.
        Typeface typeFace = Typeface.createFromAsset(mContext.getAssets(),"fonts/openSanssemibold.ttf");
        holder.tvPostText.setTypeface(typeFace);
        holder.tvPostText.setText(mVisibleDataset.get(position).getPostText());

        holder.tvPostDate.setText(mVisibleDataset.get(position).getCreated());

        holder.tvUsername.setText(mVisibleDataset.get(position).getUser().getFirstName() + " "
                + mVisibleDataset.get(position).getUser().getLastName());

        // A view keeps only one click listener, so this one is replaced further down by the
        // listener that opens the player.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.e("data", mVisibleDataset.get(position).toString());

            }
        });

        Glide.with(mContext)
                .load(mVisibleDataset.get(position).getUser().getProfile_pic())
                .error(R.drawable.user)
                .placeholder(R.drawable.user)
                .into(holder.profileImage);


        // A post with a comment shows an emptied container; its child views are removed so a
        // recycled row does not keep views added for another post.
        if(mVisibleDataset.get(position).getComment()!=null){
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentContainer.removeAllViews();
        }
        else{
            holder.commentContainer.setVisibility(View.GONE);
        }


        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is captured here because the network reply arrives later in
                // postexecute, which has no other way to know which row was liked.
                currentPosition = position;


                // An empty stored key is taken as not logged in; the user is sent to the login
                // screen and no request is made.
                String key  = SharedPrefUtil.getSharedPref(mContext).getString("key", "");

                if(key.equalsIgnoreCase("")){
                    Util.showToast("You must login first", mContext);
                    mContext.startActivity(new Intent(mContext,
                            LoginActivity.class));
                    return;
                }



                final Animation myAnim = AnimationUtils.loadAnimation(mContext, R.anim.popup);
                holder.likeImage.startAnimation(myAnim);

                // Each tap creates a new player for the pop sound, and the completion listener
                // releases it once playback ends.
                MediaPlayer mp = MediaPlayer.create(mContext.getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();

                currentPosition = position;

                // The request body is a multipart form with one field, userpost, holding the post
                // id.
                RequestBody body = prepareData(mVisibleDataset.get(position));

                new PostRequest().postRequest(url_like, body, UserPostListAdapter.this, mContext);


            }
        });


        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The image view is passed so share can take whatever bitmap Glide last put into
                // it.
                share(holder.image, mVisibleDataset.get(position));
            }
        });

        holder.comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((UserPostListAdapter.CommentInterface) mContext).showComments(mVisibleDataset.get(position));
            }
        });


        holder.likesTv.setText(mVisibleDataset.get(position).getLikes() + " Likes");

        holder.views.setText(mVisibleDataset.get(position).getViews() + " Views");


        // The filled or outline heart is set only on API 21 and above, where Context.getDrawable
        // exists; older devices keep the layout's default image.
        if(mVisibleDataset.get(position).isIs_liked_by_current_user()){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_filled));
            }
        }
        else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_line));
            }
        }

        // The creation time is cut at the first "T" and its dash-separated parts are reversed, so
        // a value shaped YYYY-MM-DDThh:mm becomes DD-MM-YYYY. A value with no "T" or fewer than
        // three parts would throw here.
        String date = mVisibleDataset.get(position).getCreated().substring(0, mVisibleDataset.get(position).getCreated().indexOf("T"));

        String[] dateparts = date.split("-");

        String day = dateparts[2];
        String month = dateparts[1];
        String year = dateparts[0];

        date = day + "-" + month + "-" + year;

        holder.postedOn.setText("Posted On: " + date);

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, ProfileSettingsActivity.class);
                intent.putExtra("userId", mVisibleDataset.get(position).getUser().getId());
                // The false flag marks the profile as someone else's rather than the current
                // user's.
                intent.putExtra("self", false);
                mContext.startActivity(intent);
            }
        });


        holder.hire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                Intent intent = new Intent(mContext, HireActivity.class);
                intent.putExtra("userId" , mVisibleDataset.get(position).getUser().getId());
                // The hire screen gets the poster's id and first name, and an empty string for the
                // image.
                intent.putExtra("image", "");
                intent.putExtra("name", mVisibleDataset.get(position).getUser().getFirstName());

                mContext.startActivity(intent);
            }
        });


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(mContext, PlayerActivity.class);
                // The post is passed as a Serializable extra.
                intent.putExtra("path" , mVisibleDataset.get(position));
                mContext.startActivity(intent);


                // The view count is raised only in the local list and every row is redrawn; no
                // request for the view is made in this method.
                mVisibleDataset.get(position).setViews(mVisibleDataset.get(position).getViews() + 1);
                notifyDataSetChanged();
            }
        });



    }

    /**
     * The id is sent as a form field, so the like endpoint receives a multipart form and not JSON.
     */
    private RequestBody prepareData(UserPost post) {
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userpost", post.getId())
                .build();

        return requestBody;
    }


    /**
     * Sends a fixed promotional text with the post id appended, plus the row's image when one is
     * shown.
     */
    private void share(final ImageView image, UserPost post) {

        Bitmap bitmap = null;


        if (image.getDrawable() != null) {
            // getCurrent resolves state or transition drawables to the one being drawn before the
            // cast; this relies on the image having been loaded as a bitmap.
            bitmap = ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
        }


        String url = "Help me be the most liked #Striker !!\n" +
                "Just download the Strike app -> https://link.example/download\n\n" +
                "And Like my video at: https://www.video-likes.example/?postid=" +  post.getId() ;

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, url);

        // With a bitmap the share is typed as an image and carries a MediaStore URI; without one
        // it is sent as text only.
        if (bitmap != null) {
            shareIntent.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, bitmap));
            shareIntent.setType("image/*");
        } else {
            shareIntent.setType("text/*");
        }

        // The read grant lets the receiving app open the image URI attached as the stream.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(shareIntent, "Share to win Amazon Gift Card"));
    }

    /**
     * The bitmap is written into the device's MediaStore with the title "Title", and the returned
     * content URI string is parsed into a Uri, so each share adds a new image to the gallery.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Builds a JSON string with the post id under "post" and the text under "comment"; a
     * JSONException is printed and whatever was put before it is still returned.
     */
    private String prepareCommentBody(UserPost post , String comment) {
        JSONObject jsonObject = new JSONObject();


        try {
            jsonObject.put("post", post.getId());
            jsonObject.put("comment",  comment);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();


    }

    // Return the size of your dataset (invoked by the layout manager)
    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public void postexecute(String url, Response response) {
        // Only replies to the like URL are acted on; 200 or 201 marks the post liked for the
        // current user, shows a toast and adds one to its like count.
        if (url.equalsIgnoreCase(url_like) && (response.code() == 201 || response.code() == 200)) {
            if(currentPosition !=-1){
                mVisibleDataset.get(currentPosition).setIs_liked_by_current_user(true);
                notifyDataSetChanged();
            }

            Util.showToast("Post Liked", mContext);

            mVisibleDataset.get(currentPosition).setLikes(mVisibleDataset.get(currentPosition).getLikes() + 1);
            notifyDataSetChanged();

        } else if (url.equalsIgnoreCase(url_like) && response.code() == 400) {
            Util.showToast("Post Already Liked", mContext);
        }
    }

    @Override
    public void processResponse(Response response, String url) {
        String responeString;

        try {
            // An OkHttp response body can be read only once, so the string is taken here a single
            // time. An unreadable one ends here.
            responeString = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.e("response", responeString);

        // Apart from logging, no response is acted on here; a 400 just returns early.
        if (response.code() == 400) {
            return;
        }

    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public String preparePostData(String url, String s) {
        // No data is supplied through this hook; the like request carries its own body built in
        // prepareData.
        return null;
    }


    @Override
    public long getItemId(int position) {
        return position;
    }
}
