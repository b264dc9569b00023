/*
 * Binds posts to small_user_post_layout rows showing media, author name, date, text, profile
 * picture, like and view counts, and wires each row's like, share, comment and open actions. A
 * like tap plays an animation and a sound, then either sends an unauthenticated user to
 * LoginActivity or posts the post id as a multipart form to the like endpoint with this adapter as
 * the callback. currentPosition is shared state: the like tap writes it and postexecute reads it
 * to update the right post's liked flag and count, so a reply is applied to whichever row was
 * tapped last. Share opens ShareActivity, comment hands the post to the context's
 * CommentInterface, and a row tap opens PlayerActivity and bumps the view count locally.
 */
package com.brarobex.strike.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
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
import com.brarobex.strike.R;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.ui.LoginActivity;
import com.brarobex.strike.ui.PlayerActivity;
import com.brarobex.strike.ui.ShareActivity;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayerPostListAdapter extends RecyclerView.Adapter<PlayerPostListAdapter.ViewHolder> implements Callbacks {

    private int previous_selection = 0;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * Both list fields are set to the same list in the constructor, so getItemCount and
     * onBindViewHolder see the same items.
     */
    private ArrayList<UserPost> mVisibleDataset;
    private ArrayList<UserPost> mDataset;
    private Context mContext;
    private LinearLayout currentCommentContainer;
    /**
     * -1 means no like has been tapped yet; the like click sets it to the row's index before the
     * request is sent.
     */
    private int currentPosition = -1;
    private String url_like = Constants.base_url + "api/v1/like/";

    public PlayerPostListAdapter(ArrayList<UserPost> feeds, Context con) {
        this.mVisibleDataset = feeds;
        this.mDataset = feeds;
        this.mContext = con;
        // Stable ids are enabled while getItemId returns the index, so an id names a position, not
        // a post.
        setHasStableIds(true);
    }


    @Override
    public PlayerPostListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.small_user_post_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final PlayerPostListAdapter.ViewHolder holder, final int position) {
        // Same media rules as the own-posts list: an "http" value with ".mp4" shows the video
        // thumbnail and play button, other "http" values load the image, anything else hides both.
        if (mVisibleDataset.get(position).getImage1().startsWith("http")) {
            holder.image.setVisibility(View.VISIBLE);
            if (mVisibleDataset.get(position).getImage1().contains(".mp4")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.playbutton.setVisibility(View.VISIBLE);
                // DiskCacheStrategy.SOURCE makes Glide keep the downloaded source data on disk,
                // not only the resized result.
                Glide.with(mContext).load(mVisibleDataset.get(position).getVideo_thumbnail())
                        .placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)

                        .into(holder.image);

            } else {
                holder.playbutton.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // The no-op listener overwrites any image click listener a recycled holder may
                // still carry.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                Glide.with(mContext).load(mVisibleDataset.get(position).getImage1()).placeholder(R.drawable.placeholder).diskCacheStrategy(DiskCacheStrategy.SOURCE)

                        .into(holder.image);
            }

        } else {
            holder.image.setVisibility(View.GONE);
            holder.playbutton.setVisibility(View.GONE);
        }

        holder.tvPostText.setText(mVisibleDataset.get(position).getPostText());
        holder.tvPostDate.setText(mVisibleDataset.get(position).getCreated());
        // The display name is the first and last name joined by a single space.
        holder.tvUsername.setText(mVisibleDataset.get(position).getUser().getFirstName() + " " + mVisibleDataset.get(position).getUser().getLastName());


        // This listener is replaced by the row-tap listener set further down, because a view keeps
        // only its last click listener.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.e("data", mVisibleDataset.get(position).toString());
            }
        });
        // The user drawable serves both while loading and when the profile picture fails to load.
        Glide.with(mContext).load(mVisibleDataset.get(position).getUser().getProfile_pic())
                .error(R.drawable.user)
                .placeholder(R.drawable.user).into(holder.profileImage);
        if (mVisibleDataset.get(position).getComment() != null) {
            holder.commentContainer.setVisibility(View.VISIBLE);

            // Clearing the container drops views added during an earlier binding of this recycled
            // holder.
            holder.commentContainer.removeAllViews();

        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }

        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentPosition = position;

                // The animation and sound run before the login check, so they play even when the
                // user is sent to log in.
                Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup);

                holder.likeImage.startAnimation(anim);

                // Each tap creates a new player, and the completion listener releases it once the
                // sound ends.
                final MediaPlayer mp = MediaPlayer.create(mContext.getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();
                // An empty token under "key", which is also the default, counts as not logged in.
                String token = SharedPrefUtil.getSharedPref(mContext).getString("key", "");
                if (token.equalsIgnoreCase("")) {
                    Util.showToast("You must login first", mContext);
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {

                    currentPosition = position;
                    RequestBody body = prepareData(mVisibleDataset.get(position));
                    // The adapter is passed as the Callbacks target, so the reply arrives in
                    // postexecute and processResponse.
                    new PostRequest().postRequest(url_like, body, PlayerPostListAdapter.this, mContext);
                }
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, ShareActivity.class);
                // The whole post goes to ShareActivity under the "data" extra.
                i.putExtra("data", mVisibleDataset.get(position));
                mContext.startActivity(i);
            }
        });

        // The context must implement CommentInterface, as MainActivity, PlayerActivity and
        // SearchActivity do.
        holder.comment.setOnClickListener(new View.OnClickListener() {

            // The cast throws ClassCastException if the context does not implement
            // UserPostListAdapter.CommentInterface.
            @Override
            public void onClick(View v) {
                ((UserPostListAdapter.CommentInterface) mContext).showComments(mVisibleDataset.get(position));
            }

        });
        // A post with 12 likes shows "12 Likes"; views are shown the same way.
        holder.likesTv.setText(mVisibleDataset.get(position).getLikes() + " Likes");
        holder.views.setText(mVisibleDataset.get(position).getViews() + " Views");

        // Context.getDrawable(int) needs API 21, so on older versions the icon keeps whatever
        // drawable it already had.
        if (mVisibleDataset.get(position).isIs_liked_by_current_user()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.heart));
            }

        } else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.favorite));
            }

        }

        // After starting the player the view count is raised locally, for example 7 to 8, and the
        // whole list is redrawn so the row shows "8 Views".
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(mContext, PlayerActivity.class);
                i.putExtra("path", mVisibleDataset.get(position));
                mContext.startActivity(i);
                mVisibleDataset.get(position).setViews(mVisibleDataset.get(position).getViews() + 1);
                notifyDataSetChanged();

            }
        });

    }

    /**
     * Builds a JSON string with the post id under "post" and the text under "comment"; on
     * JSONException the error is logged and the object built so far is returned.
     */
    private String prepareCommentBody(UserPost model, String c) {
        JSONObject object = new JSONObject();
        try {
            object.put("post", model.getId());
            object.put("comment", c);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        return object.toString();
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    /**
     * Only like replies are handled: 200 or 201 marks the tapped post as liked, shows a toast and
     * adds one to its likes (for example 5 becomes 6); 400 shows "Post Already Liked"; other codes
     * do nothing.
     */
    @Override
    public void postexecute(String url, Response response) {

        if (url.equalsIgnoreCase(url_like)) {
            if (response.code() == 201 || response.code() == 200) {

                if (currentPosition != -1) {
                    mVisibleDataset.get(currentPosition).setIs_liked_by_current_user(true);
                    this.notifyDataSetChanged();
                }
                Util.showToast("Post Liked", mContext);
                mVisibleDataset.get(currentPosition).setLikes(mVisibleDataset.get(currentPosition).getLikes() + 1);
                this.notifyDataSetChanged();

            } else if (response.code() == 400) {

                Util.showToast("Post Already Liked", mContext);

            }
        }


    }

    @Override
    public void processResponse(Response o, String url) {

        String string = null;
        try {
            // The body can be consumed only once, so it is read into a string and logged; on
            // IOException nothing more happens.
            string = o.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        android.util.Log.e("response", string);
        if (o.code() == 400) {

            return;
        }
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public String preparePostData(String url, String requestBody) {
        return null;
    }

    /**
     * The like request is a multipart form with a single field, "userpost", holding the post id.
     */
    private RequestBody prepareData(UserPost model) {
        MultipartBody.Builder builder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userpost", model.getId());
        return builder.build();
    }

    /**
     * Looks up the row's views once from small_user_post_layout; like, share and comment are
     * ViewGroups used as tap targets.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image, playbutton,likeImage;
        public CircleImageView profileImage;
        public TextView tvUsername, tvPostDate, tvPostText, likesTv, views;
        public LinearLayout commentContainer;
        public EditText etComment;
        public ViewGroup like, share, comment;
        public ImageView sendComment;
        public TextView likeIcon;


        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            profileImage = view.findViewById(R.id.profile_image);
            tvUsername = view.findViewById(R.id.tvUserName);
            tvPostDate = view.findViewById(R.id.tvPostedOn);
            tvPostText = view.findViewById(R.id.tvPostText);
            commentContainer = view.findViewById(R.id.commentContainer);
            playbutton = view.findViewById(R.id.playbutton);
            like = view.findViewById(R.id.like);
            likesTv = view.findViewById(R.id.likes);
            share = view.findViewById(R.id.share);
            comment = view.findViewById(R.id.comment);
            likeIcon = view.findViewById(R.id.likeIcon);
             likeImage = view.findViewById(R.id.likeImage);
            views = view.findViewById(R.id.views);

        }


    }
}
