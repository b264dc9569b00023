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
     * Decodes one frame from a media path or URL. Any failure is rethrown as a plain Throwable
     * whose message ends with the cause's message, and the retriever is released on every path.
     */
    public static Bitmap retriveVideoFrameFromVideo(String str) throws Throwable {
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            // From API 14 the overload with a header map (empty here) is used, which accepts
            // network URLs as the source.
            if (Build.VERSION.SDK_INT >= 14) {
                mediaMetadataRetriever.setDataSource(str, new HashMap());
            } else {
                mediaMetadataRetriever.setDataSource(str);
            }
            // With no time argument the retriever picks a representative frame; the result can be
            // null.
            return mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        } finally {
            // The retriever holds native resources and must always be released
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
    }

    /**
     * Both lists point to the same ArrayList the caller passed in, so caller edits show here after
     * a notify call.
     */
    public CommentRvAdapter(ArrayList<Comment> arrayList, Context context) {
        this.mVisibleDataset = arrayList;
        this.mDataset = arrayList;
        this.mContext = context;
        // Item IDs are the positions (see getItemId), so an ID belongs to a slot, not to a
        // comment.
        setHasStableIds(true);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.comment_item, viewGroup, false));
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.tvComment.setText(this.mVisibleDataset.get(i).getCommentText());
        // Every comment needs a non-null user, or binding throws.
        viewHolder.usernmae.setText(this.mVisibleDataset.get(i).getUser().getFirstName());
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.mVisibleDataset.size();
    }

    @Override // com.brarobex.strike.networking.Callbacks
    public void preexecute(String str) {
    }

    @Override // com.brarobex.strike.networking.Callbacks
    public String preparePostData(String str, String str2) {
        return null;
    }

    @Override // com.brarobex.strike.networking.Callbacks
    public void postexecute(String str, Response response) {
        if (str.equalsIgnoreCase(this.url_post_comment) && response.code() != 201) {
            response.code();
        }
    }

    @Override // com.brarobex.strike.networking.Callbacks
    public void processResponse(Response response, String str) {
        String str2 = null;
        try {
            // An OkHttp body can be consumed only once; reading it here leaves nothing for later
            // readers.
            str2 = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.e("comment response", str2);
        if (response.code() == 400) {
            return;
        }
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView tvComment;
        public TextView usernmae;

        public ViewHolder(View view) {
            super(view);
            this.image = (ImageView) view.findViewById(R.id.profile_image);
            this.tvComment = (TextView) view.findViewById(R.id.commentTv);
            this.usernmae = (TextView) view.findViewById(R.id.usernmae);
        }
    }
}
