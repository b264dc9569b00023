/*
 * Binds a list of e-learning posts to compact feed rows and handles each row's like and share
 * actions. onBindViewHolder fills a row from the post at its position: a media area chosen from
 * the post's first image value, the author's name and picture, like and view counts, a
 * day-month-year posting date, and click handlers that open the player, a profile or a hire
 * screen. A like tap stores the row position in currentPosition and then posts a multipart
 * request. Its callback, postexecute, uses that stored position to mark the post liked, add one to
 * its likes and rebind the list. Share builds a send intent and attaches the shown image through
 * the media store when one is loaded.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.brarobex.strike.R;
import com.brarobex.strike.models.ElearningPost;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.ui.ElearningDetailPlayerActivity;
import com.brarobex.strike.ui.HireActivity;
import com.brarobex.strike.ui.LoginActivity;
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
 * Acts as its own network callback: PostRequest is given this adapter, so the like request's reply
 * comes back through postexecute and processResponse.
 */
public class ElearingListAdapterSmall extends RecyclerView.Adapter<ElearingListAdapterSmall.ViewHolder> implements Callbacks{

    /**
     * The list that rows are read from; the constructor sets mDataset to this same list object, so
     * both names refer to one list.
     */
    private ArrayList<ElearningPost> mVisibleDataset;
    private ArrayList<ElearningPost> mDataset;
    private int previous_selection = 0;

    private Context mContext;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * Position of the row whose like was tapped last, or -1 before any tap; a later tap overwrites
     * it, and postexecute applies a reply to whatever position it holds when that reply arrives.
     */
    private int currentPosition = -1;
    /**
     * Like endpoint; postexecute compares a reply's URL with it, ignoring case, to tell that the
     * reply belongs to a like.
     */
    private String url_like = Constants.base_url + "api/v1/like/";
    private ImageView currentLikeButton;
    private LinearLayout currentCommentContainer;

    public interface CommentInterface {
        void showComments(UserPost userPost);
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public ElearingListAdapterSmall(ArrayList<ElearningPost> mVisibleDataset, Context mContext) {
        this.mVisibleDataset = mVisibleDataset;
        mDataset = mVisibleDataset;
        this.mContext = mContext;
        // Stable ids come from getItemId, which returns the position itself, so an item's id is
        // its index and changes if rows shift.
        setHasStableIds(true);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.elearining_list_small, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        if (mVisibleDataset.get(position).getImage1().startsWith("http")) {
            // Only first-image values starting with "http" get a media area; the blurred
            // background is filled in later, when the image load finishes.
            holder.image.setVisibility(View.VISIBLE);
            // An ".mp4" anywhere in the value marks a video: the play button shows, and the
            // picture comes from the separate video thumbnail rather than from the video value.
            if (mVisibleDataset.get(position).getImage1().contains(".mp4")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.playbutton.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the player with the whole post as the "path" extra, which putExtra
                        // accepts only because ElearningPost is Serializable or Parcelable.
                        Intent intent = new Intent(mContext, ElearningDetailPlayerActivity.class);
                        intent.putExtra("path",  mVisibleDataset.get(position));
                        mContext.startActivity(intent);

                        // The view count is raised only in this local list; notifyDataSetChanged
                        // rebinds every row so the "Views" text shows the new number.
                        mVisibleDataset.get(position).setViews(mVisibleDataset.get(position).getViews() + 1);
                        notifyDataSetChanged();

                    }
                });

                // A custom target is used because the one bitmap must go into both the image and a
                // blurred copy in bck. The blur uses radius 5 on an input downsampled by 8. The
                // target belongs to the image view, so a recycled row's earlier load is cancelled.
                Glide.with(mContext).load(mVisibleDataset.get(position).getVideo_thumbnail()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        holder.image.setImageBitmap(resource);
                        Blurry.with(mContext).radius(5).sampling(8).async().from(resource).into(holder.bck);


                    }
                });

            } else {
                holder.playbutton.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // An empty listener replaces any player listener that a recycled row may still
                // hold from an earlier video post, so a tap on a picture does nothing.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                // Plain pictures load from the first image value itself and get the same blurred
                // background as video thumbnails.
                Glide.with(mContext).load(mVisibleDataset.get(position).getImage1()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        holder.image.setImageBitmap(resource);
                        Blurry.with(mContext).radius(5).sampling(8).async().from(resource).into(holder.bck);


                    }
                });
            }
        } else {
            // Without a usable URL the media area is hidden and the blurred background cleared, so
            // a recycled row shows no earlier post's picture.
            holder.image.setVisibility(View.GONE);
            holder.playbutton.setVisibility(View.GONE);
            holder.bck.setImageDrawable(null);
        }

        // The font is loaded from the app assets on every bind and is applied to the post text
        // only.
        final Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/openSanssemibold.ttf");
        holder.tvPostText.setTypeface(typeface);
        holder.tvPostText.setText(mVisibleDataset.get(position).getPostText());
        holder.tvPostDate.setText(mVisibleDataset.get(position).getCreated());
        // Shows the first and last name joined by one space.
        holder.tvUsername.setText(mVisibleDataset.get(position).getUser().getFirstName() + " " + mVisibleDataset.get(position).getUser().getLastName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row only logs the post; it opens nothing.
                Log.e("data", mVisibleDataset.get(position).toString());

            }
        });

        // The bundled user drawable shows while the picture loads and stays if the load fails.
        Glide.with(mContext).load(mVisibleDataset.get(position).getUser().getProfile_pic()).error(R.drawable.user)
                .placeholder(R.drawable.user).into(holder.profileImage);

        // A post with a comment value shows the comment container; it is emptied so a recycled row
        // keeps no earlier child views, and nothing is added back here.
        if (mVisibleDataset.get(position).getComment() != null) {
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentContainer.removeAllViews();

        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded first so that postexecute knows which post the reply is for.
                currentPosition = position;
                // An empty stored "key" counts as logged out: the user is sent to login, and no
                // animation, sound or request happens.
                if (SharedPrefUtil.getSharedPref(mContext).getString("key", "").equalsIgnoreCase("")) {
                    Util.showToast("You must login first", mContext);
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    return;
                }
                // The popup animation plays on the heart icon at once, before the server answers.
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup);
                holder.likeImage.startAnimation(animation);
                // A new MediaPlayer is created for every tap and released once the sound ends.
                MediaPlayer mp = MediaPlayer.create(mContext.getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();
                currentPosition = position;
                // The body names the post by id; the result arrives in postexecute because this
                // adapter is passed as the callback.
                final RequestBody requestBody = prepareData(mVisibleDataset.get(position));
                new PostRequest().postRequest(url_like, requestBody, ElearingListAdapterSmall.this, mContext);

            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the row's image view so share can attach whatever bitmap it is currently
                // showing.
                share(holder.image, mVisibleDataset.get(position));
            }
        });

        // Counts come straight from the model, so the local increments made in postexecute and by
        // the player tap appear after the next rebind.
        holder.likesTv.setText(mVisibleDataset.get(position).getLikes() + " Likes");
        holder.views.setText(mVisibleDataset.get(position).getViews() + " Views");
        // A filled heart marks a post the current user liked. Context.getDrawable(int) needs API
        // 21, so on older devices the icon keeps whatever it showed before.
        if (mVisibleDataset.get(position).isIs_liked_by_current_user()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_filled));
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_line));
            }
        }
        // date part of the creation timestamp, shown as day-month-year
        final String[] data = mVisibleDataset.get(position).getCreated().substring(0, mVisibleDataset.get(position).getCreated().indexOf("T")).split("-");


        // Reverses the split parts: a created value of the form A-B-CT... splits into [A, B, C]
        // and is shown as C-B-A. The value needs a "T" with at least two dashes before it, or the
        // substring or the index lookup throws.
        String posted = data[2] + "-" + data[1] + "-" + data[0];

        holder.postedOn.setText("Posted On: " + posted);

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the author's profile as a visitor, with self set to false.
                Intent intent = new Intent(mContext, ProfileSettingsActivity.class);
                intent.putExtra("userId", mVisibleDataset.get(position).getUser().getId());
                intent.putExtra("self", false);
                mContext.startActivity(intent);
            }
        });

        holder.hire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The hire screen gets the author's id, the first name only and an empty image
                // value.
                Intent intent = new Intent(mContext, HireActivity.class);
                intent.putExtra("userId", mVisibleDataset.get(position).getUser().getId());
                intent.putExtra("image","");
                intent.putExtra("name",mVisibleDataset.get(position).getUser().getFirstName());
                mContext.startActivity(intent);
            }
        });



    }

    private void share(ImageView image, ElearningPost elearningPost) {
        Bitmap bitmap = null;

        // The bitmap stays null when the view has no drawable, and the share then carries text
        // only.
        if (image.getDrawable() != null) {
            // Relies on the current drawable being a BitmapDrawable, as it is after the Glide
            // target's setImageBitmap; any other drawable type fails this cast.
            bitmap = ((BitmapDrawable) image.getDrawable().getCurrent()).getBitmap();
        }

        // The message ends with the post's id, so the shared text points to this post.
        String msg = "Help me be the most liked #Striker !!\n" + "Just download the Strike app -> https://link.example/download" + "\n\n" + "And Like my video at: https://www.app.example/?postid=" + elearningPost.getId();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);

        if (bitmap != null) {
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, bitmap));
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }

        // Lets the receiving app read the content URI of the attached image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, "Share to win Amazon Gift Card"));
    }

    /**
     * Saves the bitmap into the device's image media store under the title "Title" and parses the
     * content URI string that insertImage returns; each call adds a new image to the store.
     */
    public Uri getImageUri(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }


    /**
     * Builds a JSON body with the post id under "post" and the text under "comment"; a JSON error
     * is only printed, and whatever was put so far is returned as text.
     */
    private String prepareCommentBody(ElearningPost elearningPost, String comment) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("post", elearningPost.getId());
            jsonObject.put("comment", comment);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public int getItemCount() {
        // Counts mDataset, which is the same list object as mVisibleDataset, so the count matches
        // the rows that get bound.
        return mDataset.size();
    }

    @Override
    public void preexecute(String url) {

    }

    /**
     * Handles like replies only. A 200 or 201 marks the post at currentPosition liked, adds one to
     * its likes, shows a toast and rebinds all rows; a 400 only tells the user the post was
     * already liked. Other codes and URLs are ignored.
     */
    @Override
    public void postexecute(String url, Response response) {

        if (url.equalsIgnoreCase(url_like) && (response.code() == 201 || response.code() == 200)) {
            if (currentPosition != -1) {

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
    public String preparePostData(String url, String responsecode) {
        // No extra post data is supplied through this callback.
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        // Reads the reply body as text and logs it; nothing else here uses the reply.
        String res = null;
        try {
            // An OkHttp body can be read only once, so it is consumed here. An unreadable one
            // ends here.
            res = response.body().string();

        } catch (IOException e) {

            e.printStackTrace();
            return;
        }
        Log.e("response", res);
        if (response.code() == 400) {
            return;
        }
    }


    /**
     * Builds the like request as a multipart form with a single "userpost" field holding the post
     * id.
     */
    private RequestBody prepareData(ElearningPost elearningPost) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        builder.addFormDataPart("userpost", elearningPost.getId());
        RequestBody requestBody = builder.build();

        return requestBody;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // Provide a reference to the views for each data item
    // Complex data items may need more than one view per item, and
    // you provide access to all the views for a data item in a view holder
    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText etComment;
        public ImageView sendComment;
        public ImageView image;
        public CircleImageView profileImage;

        public TextView tvUsername;
        public TextView tvPostDate;
        public TextView tvPostText;
        public LinearLayout commentContainer;
        public ImageView playbutton;
        public ViewGroup like;
        public ViewGroup share;
        public ViewGroup comment;
        public TextView likesTv;
        public TextView likeIcon;
        public ImageView likeImage;
        public TextView postedOn;
        public TextView views;
        public ImageView bck;
        public TextView hire;


        public ViewHolder(View v) {
            super(v);
            // Each view is looked up once per inflated row so binding reuses the references; an id
            // missing from the layout leaves its field null.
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


}
