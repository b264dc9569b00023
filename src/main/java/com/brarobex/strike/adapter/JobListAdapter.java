/*
 * Binds a list of job posts to job rows. The logo loads through Glide into the row image, and the
 * title, description, compensation and location fill text views. A tap on the row, the logo or the
 * details area opens the job details screen with the job as its "data" extra and a shared-element
 * transition from the logo. The adapter also implements the network callbacks, but postexecute is
 * empty and processResponse only logs the reply body.
 */
package com.brarobex.strike.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.brarobex.strike.models.JobPost;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.ui.JobDetailsActivity;
import com.brarobex.strike.utils.Constants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Implements Callbacks so that it can be handed to a request; replies only reach the logging in
 * processResponse.
 */
public class JobListAdapter extends RecyclerView.Adapter<JobListAdapter.ViewHolder> implements Callbacks {

    /**
     * The list that rows are read from; mDataset is set to the same list object, so getItemCount
     * counts these same rows.
     */
    private ArrayList<JobPost> mVisibleDataset;
    private ArrayList<JobPost> mDataset;
    private int previous_selection = 0;

    private Context mContext;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    private int currentPosition = -1;
    private String url_like = Constants.base_url + "api/v1/like/";
    private ImageView currentLikeButton;
    private LinearLayout currentCommentContainer;

    public interface CommentInterface {
        void showComments(UserPost userPost);
    }


    // Provide a suitable constructor (depends on the kind of dataset)
    public JobListAdapter(ArrayList<JobPost> mVisibleDataset, Context mContext) {
        this.mVisibleDataset = mVisibleDataset;
        mDataset = mVisibleDataset;
        this.mContext = mContext;
        // Ids are positions (see getItemId), so an item's id changes when rows shift.
        setHasStableIds(true);
    }

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.job_list_item, parent, false);

        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element

        Glide.with(mContext).load(mVisibleDataset.get(position).getLogo()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation glideAnimation) {
                        // The logo bitmap is set directly. The SOURCE disk cache strategy keeps
                        // the original download on disk. The target belongs to the view, so a
                        // recycled row's earlier load is cancelled and never lands here.
                        holder.image.setImageBitmap(resource);


                    }
                }

        );
        // A tap on the row opens the details screen; the same intent and transition are built
        // again below for the logo and the details area.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(mContext, JobDetailsActivity.class);
                intent.putExtra("data", mVisibleDataset.get(position));
                // The context is cast to Activity for the scene transition, so this adapter must
                // be built with an Activity context. The logo view is the shared element, under
                // its own transition name.
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image, ViewCompat.getTransitionName(holder.image));
                mContext.startActivity(intent, options.toBundle());


            }
        });


        holder.tvPostText.setText(mVisibleDataset.get(position).getTitle());
        holder.tvPostDescription.setText(mVisibleDataset.get(position).getDescription());
        // The compensation text goes into the view held in the field named views.
        holder.views.setText(mVisibleDataset.get(position).getCompensation());
        holder.location.setText(mVisibleDataset.get(position).getLocation());
        // The logo and the details area get the same action, so a tap on either opens the details
        // screen just as a tap on the row does.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, JobDetailsActivity.class);
                intent.putExtra("data", mVisibleDataset.get(position));
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image, ViewCompat.getTransitionName(holder.image));
                mContext.startActivity(intent, options.toBundle());
            }
        });

        holder.detailsContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(mContext, JobDetailsActivity.class);
                intent.putExtra("data", mVisibleDataset.get(position));
                ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation((Activity) mContext, holder.image, ViewCompat.getTransitionName(holder.image));
                mContext.startActivity(intent, options.toBundle());
            }
        });









    }




    @Override
    public int getItemCount() {
        // Counts mDataset, the same list object that binding reads from.
        return mDataset.size();
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String url, Response response) {


    }

    @Override
    public String preparePostData(String url, String responsecode) {
        // No extra post data is supplied through this callback.
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        // Reads the reply body as text, which can be done only once, and logs it; the 400 check
        // returns early, and no further handling follows either way.
        String res = null;
        try {
            // Reads the whole body. It can be read only once; an unreadable one ends here.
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
     * Builds a multipart form with one "userpost" field carrying the given e-learning post's id.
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
        // Returns the position as the id, which setHasStableIds(true) makes the adapter use to
        // match rows across updates.
        return position;
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        public EditText etComment;
        public ImageView sendComment;
        public ImageView image;
        public CircleImageView profileImage;

        public TextView tvUsername;
        public TextView tvPostDate;
        public TextView tvPostText;
        public TextView tvPostDescription;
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
        public TextView location;
        public ViewGroup detailsContainer;


        public ViewHolder(View v) {
            super(v);
            // Views are looked up once per inflated row so binding reuses them; an id missing from
            // job_list_item leaves its field null.
            image = v.findViewById(R.id.image);
            profileImage = v.findViewById(R.id.profile_image);
            tvUsername = v.findViewById(R.id.tvUserName);
            tvPostDate = v.findViewById(R.id.tvPostedOn);
            tvPostText = v.findViewById(R.id.tvPostText);
            tvPostDescription = v.findViewById(R.id.tvPostDescription);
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
            location = v.findViewById(R.id.location);
            detailsContainer = v.findViewById(R.id.detailsContainer);


        }

    }
}
