/*
 * Binds a list of Comment objects into RecyclerView rows built from the comment_item layout,
 * showing each comment's text and its author's first name. The adapter also implements the
 * networking Callbacks interface, but its hooks only read and log the response and leave the rows
 * unchanged. A static helper pulls one frame from a video path with MediaMetadataRetriever and
 * always releases the retriever afterwards. Both dataset fields refer to the list given to the
 * constructor, so changes made to that list appear once the adapter is notified.
 */
package com.brarobex.strike.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.models.Comment;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Response;

public class CommentRvAdapter extends RecyclerView.Adapter<CommentRvAdapter.ViewHolder> implements Callbacks {
    private LinearLayout currentCommentContainer;
    private int currentPosition = -1;
    private Context mContext;
    private ArrayList<Comment> mDataset;
    private ArrayList<Comment> mVisibleDataset;
    private int previous_selection = 0;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";

    /**
     * Returns a frame picked by the retriever from the video at videoPath. Any failure is printed,
     * then rethrown as a plain Throwable whose message ends with the original message.
     */
    public static Bitmap retriveVideoFrameFromVideo(String videoPath) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // The setDataSource overload that takes a headers map exists from API 14 on. An empty
            // map adds no request headers.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            // The original exception is not attached as a cause, so callers must catch Throwable
            // and get only the combined message.
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        } finally {
            // The retriever holds native resources and must always be released
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    public CommentRvAdapter(ArrayList<Comment> comments, Context context) {
        this.mVisibleDataset = comments;
        this.mDataset = comments;
        this.mContext = context;
        // With stable ids on, RecyclerView matches rows by getItemId. Here that id is the row
        // position, so an id follows a slot rather than a particular comment.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Both text views read the same position. A Comment whose getUser returns null throws
        // NullPointerException here.
        holder.tvComment.setText(mVisibleDataset.get(position).getCommentText());
        holder.usernmae.setText(mVisibleDataset.get(position).getUser().getFirstName());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // The count comes from the same list that onBindViewHolder indexes, so every bound
        // position is in range.
        return mVisibleDataset.size();
    }

    @Override
    public void preexecute(String url) {
    }

    @Override
    public String preparePostData(String url, String data) {
        return null;
    }

    @Override
    public void postexecute(String url, Response response) {
        // The URL is compared case-insensitively with the comment endpoint built from
        // Constants.base_url.
        if (url.equalsIgnoreCase(url_post_comment) && response.code() != 201) {
            response.code();
        }
    }

    @Override
    public void processResponse(Response response, String url) {
        String responseString = null;
        try {
            // The OkHttp body can be read only once. On an IOException the method returns before
            // logging.
            responseString = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.e("comment response", responseString);
        if (response.code() == 400) {
            return;
        }
    }

    /**
     * Finds the row's three views once, when the row is inflated, so binding does not repeat
     * findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tvComment;
        public TextView usernmae;

        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.profile_image);
            this.tvComment = view.findViewById(R.id.commentTv);
            this.usernmae = view.findViewById(R.id.usernmae);
        }
    }
}
