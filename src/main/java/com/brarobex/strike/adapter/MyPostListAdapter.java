/*
 * Shows a user's own posts as a RecyclerView list where each row holds only a media preview and an
 * optional play button. onBindViewHolder picks the row's look from the post's image1 string: a
 * remote video shows its thumbnail and opens PlayerActivity on tap, a remote image is loaded
 * directly, and anything else hides both views. The class also implements the networking
 * Callbacks, so a request can report back to it. retriveVideoFrameFromVideo is a static helper
 * that grabs one frame from a video path and does not touch the adapter's state.
 */
package com.brarobex.strike.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.ui.PlayerActivity;
import com.brarobex.strike.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class MyPostListAdapter extends RecyclerView.Adapter<MyPostListAdapter.ViewHolder> implements Callbacks {

    private int previous_selection = 0;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * mVisibleDataset and mDataset are both set to the same list passed to the constructor, so a
     * change through one is seen through the other.
     */
    private ArrayList<UserPost> mVisibleDataset;
    private ArrayList<UserPost> mDataset;
    private Context mContext;
    private LinearLayout currentCommentContainer;
    private int currentPosition = -1;

    public MyPostListAdapter(ArrayList<UserPost> feeds, Context con) {
        this.mVisibleDataset = feeds;
        this.mDataset = feeds;
        this.mContext = con;
        setHasStableIds(true);
    }

    /**
     * The retriever is released in the finally block on both success and failure. Any exception is
     * logged and rethrown as a Throwable whose message has the original message appended. The
     * returned bitmap stays null if the retriever yields no frame.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        Bitmap bitmap = null;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload taking a header map is used, here with an empty map; older
            // versions use the plain path overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            else
                mediaMetadataRetriever.setDataSource(videoPath);
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());

        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    @Override
    public MyPostListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.my_post_layout, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final MyPostListAdapter.ViewHolder holder, final int position) {
        // A value beginning with "http" and containing ".mp4" takes the video branch; one
        // beginning with "http" without ".mp4" takes the image branch; any other value hides both
        // the image and the play button.
        if (mVisibleDataset.get(position).getImage1().startsWith("http")) {
            holder.image.setVisibility(View.VISIBLE);
            if (mVisibleDataset.get(position).getImage1().contains(".mp4")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.playbutton.setVisibility(View.VISIBLE);

                // position is captured when the row is bound, so the tap opens the post that was
                // at that index at bind time.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(mContext, PlayerActivity.class);
                        // UserPost is Serializable, so the whole post travels in the extra.
                        i.putExtra("path", mVisibleDataset.get(position));
                        mContext.startActivity(i);
                    }
                });
                Glide.with(mContext).load(mVisibleDataset.get(position).getVideo_thumbnail())
                        .placeholder(R.drawable.placeholder)
                        .into(holder.image);

            } else {
                holder.playbutton.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // Holders are recycled, so this no-op listener replaces a video click listener
                // left from an earlier binding of the same holder.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                Glide.with(mContext).load(mVisibleDataset.get(position).getImage1())
                        .placeholder(R.drawable.placeholder)
                        .into(holder.image);
            }

        } else {
            holder.image.setVisibility(View.GONE);
            holder.playbutton.setVisibility(View.GONE);
        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                android.util.Log.e("data", mVisibleDataset.get(position).toString());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mVisibleDataset.size();
    }

    @Override
    public long getItemId(int position) {

        // With stable ids turned on in the constructor, each row's id is just its index, so ids
        // follow position rather than the post itself.
        return position;
    }

    @Override
    public void postexecute(String url, Response response) {

        // Only replies for the comment URL are looked at, and the URL is compared ignoring case.
        if (url.equalsIgnoreCase(url_post_comment)) {
            if (response.code() == 201) {

            } else {
                response.code();

            }
        }


    }

    @Override
    public void processResponse(Response o, String url) {

        String string = null;
        try {
            // An OkHttp body can be read only once, so it is read here into a string; on
            // IOException the error is logged and nothing else runs.
            string = o.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        android.util.Log.e("comment response", string);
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
     * Holds the two views looked up once from my_post_layout so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder  {
        public ImageView image;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            playbutton = view.findViewById(R.id.playbutton);

        }

        public ImageView playbutton;

    }
}
