/*
 * Shows a feed of ElearningPost items in a RecyclerView. Each row gets a media preview over a
 * blurred copy of itself, the author's name and picture, the post text and date, like and view
 * counts, and like, share, profile and hire buttons. A like tap sends a multipart form through
 * PostRequest with this adapter as the Callbacks target. postexecute then marks the post at
 * currentPosition as liked, raises its count and redraws. currentPosition is the only link between
 * a tap and the later response, so a response is applied to whichever row was tapped last. Video
 * rows open ElearningDetailPlayerActivity and raise the view count locally. Share sends the shown
 * bitmap after inserting it into the media store.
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

public class ElearingListAdapter extends RecyclerView.Adapter<ElearingListAdapter.ViewHolder> implements Callbacks {
    private LinearLayout currentCommentContainer;
    private ImageView currentLikeButton;
    private Context mContext;
    private ArrayList<ElearningPost> mDataset;
    private ArrayList<ElearningPost> mVisibleDataset;
    private int previous_selection = 0;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * -1 means no like has been tapped yet. A like tap overwrites it with that row's position, and
     * postexecute reads it to find the row to update.
     */
    private int currentPosition = -1;
    /**
     * postexecute compares incoming URLs with this value, ignoring case, to recognise like
     * responses.
     */
    private String url_like = Constants.base_url + "api/v1/like/";

    /**
     * Declares one method through which a host can be asked to show comments for a UserPost.
     */
    public interface CommentInterface {
        void showComments(UserPost userPost);
    }

    /**
     * Finds the row's views once per inflated layout. onBindViewHolder then reuses these
     * references each time the row is recycled.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup comment;
        public LinearLayout commentContainer;
        public EditText etComment;
        public TextView hire;
        public ImageView image;
        public TextView likeIcon;
        public ImageView likeImage;
        public TextView likesTv;
        public ImageView playbutton;
        public CircleImageView profileImage;
        public TextView postedOn;
        public ViewGroup share;
        public ImageView sendComment;
        public TextView tvPostDate;
        public TextView tvPostText;
        public TextView tvUsername;
        public TextView views;
        public ImageView bck;
        public ViewGroup like;

        public ViewHolder(View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
            this.profileImage = view.findViewById(R.id.profile_image);
            this.tvUsername = view.findViewById(R.id.tvUserName);
            this.tvPostDate = view.findViewById(R.id.tvPostedOn);
            this.tvPostText = view.findViewById(R.id.tvPostText);
            this.commentContainer = view.findViewById(R.id.commentContainer);
            this.playbutton = view.findViewById(R.id.playbutton);
            this.like = view.findViewById(R.id.like);
            this.share = view.findViewById(R.id.share);
            this.comment = view.findViewById(R.id.comment);
            this.likesTv = view.findViewById(R.id.likes);
            this.likeIcon = view.findViewById(R.id.likeIcon);
            this.likeImage = view.findViewById(R.id.likeImage);
            this.postedOn = view.findViewById(R.id.postedOn);
            this.views = view.findViewById(R.id.views);
            this.bck = view.findViewById(R.id.bck);
            this.hire = view.findViewById(R.id.hire);
        }
    }

    /**
     * getItemCount reads mDataset while binding reads mVisibleDataset. The two agree only because
     * both refer to this same list.
     */
    public ElearingListAdapter(ArrayList<ElearningPost> posts, Context context) {
        this.mVisibleDataset = posts;
        this.mDataset = posts;
        this.mContext = context;
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.elearining_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only an image1 starting with "http" gets a media preview. Otherwise the image and play
        // button are hidden and the blurred background is cleared, so a recycled row shows nothing
        // left from an earlier post. A null image1 throws here.
        if (mVisibleDataset.get(position).getImage1().startsWith("http")) {
            holder.image.setVisibility(View.VISIBLE);
            // An image1 containing ".mp4" anywhere counts as a video. The preview then comes from
            // getVideo_thumbnail, not from image1.
            if (mVisibleDataset.get(position).getImage1().contains(".mp4")) {
                holder.image.setVisibility(View.VISIBLE);
                holder.playbutton.setVisibility(View.VISIBLE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, ElearningDetailPlayerActivity.class);
                        // The whole post is passed as the "path" extra. putExtra accepts it only
                        // if ElearningPost is Serializable or Parcelable.
                        intent.putExtra("path", mVisibleDataset.get(position));
                        mContext.startActivity(intent);
                        // The view count is raised only in memory and the whole list is redrawn.
                        // No request is sent here.
                        mVisibleDataset.get(position).setViews(mVisibleDataset.get(position).getViews() + 1);
                        notifyDataSetChanged();
                    }
                });
                // SOURCE keeps the downloaded original in the disk cache. The target belongs to
                // the image view, so a recycled row's earlier load is cancelled.
                Glide.with(mContext).load(mVisibleDataset.get(position).getVideo_thumbnail()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.image.setImageBitmap(bitmap);
                        // Blurry scales the bitmap down by a factor of 8, blurs it with radius 5
                        // off the main thread, and puts the result into the row's background view.
                        Blurry.with(mContext).radius(5).sampling(8).async().from(bitmap).into(holder.bck);
                    }
                });
            } else {
                holder.playbutton.setVisibility(View.GONE);
                holder.image.setVisibility(View.VISIBLE);
                // An empty listener replaces any player-launching listener left on this view when
                // a video row is recycled as an image row.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
                Glide.with(mContext).load(mVisibleDataset.get(position).getImage1()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(holder.image) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        holder.image.setImageBitmap(bitmap);
                        Blurry.with(mContext).radius(5).sampling(8).async().from(bitmap).into(holder.bck);
                    }
                });
            }
        } else {
            holder.image.setVisibility(View.GONE);
            holder.playbutton.setVisibility(View.GONE);
            holder.bck.setImageDrawable(null);
        }
        // The font is read from assets on every bind.
        Typeface typeface = Typeface.createFromAsset(mContext.getAssets(), "fonts/openSanssemibold.ttf");
        holder.tvPostText.setTypeface(typeface);
        holder.tvPostText.setText(mVisibleDataset.get(position).getPostText());
        holder.tvPostDate.setText(mVisibleDataset.get(position).getCreated());
        // The full name is first and last name joined by a space. A null last name is rendered as
        // "null" by string concatenation.
        holder.tvUsername.setText(mVisibleDataset.get(position).getUser().getFirstName() + " " + mVisibleDataset.get(position).getUser().getLastName());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("data", mVisibleDataset.get(position).toString());
            }
        });
        // The default user drawable appears while loading and also when the load fails, so a
        // missing picture still shows an avatar.
        Glide.with(mContext).load(mVisibleDataset.get(position).getUser().getProfile_pic()).error(R.drawable.user).placeholder(R.drawable.user).into(holder.profileImage);
        // A non-null comment shows the container and removes any child views a recycled row still
        // holds.
        if (mVisibleDataset.get(position).getComment() != null) {
            holder.commentContainer.setVisibility(View.VISIBLE);
            holder.commentContainer.removeAllViews();
        } else {
            holder.commentContainer.setVisibility(View.GONE);
        }
        holder.like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is recorded before the login check, so a tap that is sent to login
                // still changes currentPosition.
                currentPosition = position;
                // An empty stored "key" means no login. The user is shown a toast and the login
                // screen, and no like request is sent.
                if (SharedPrefUtil.getSharedPref(mContext).getString("key", "").equalsIgnoreCase("")) {
                    Util.showToast("You must login first", mContext);
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                    return;
                }
                Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.popup);
                holder.likeImage.startAnimation(animation);
                // A new MediaPlayer is created on each tap and releases itself when the sound
                // completes.
                MediaPlayer mp = MediaPlayer.create(mContext.getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();
                currentPosition = position;
                // The like is sent as a form with the post id. The results come back through
                // postexecute and processResponse on this adapter.
                new PostRequest().postRequest(url_like, prepareData(mVisibleDataset.get(position)), ElearingListAdapter.this, mContext);
            }
        });
        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shares whatever bitmap the row's image view holds at the moment of the tap.
                share(holder.image, mVisibleDataset.get(position));
            }
        });
        holder.likesTv.setText(mVisibleDataset.get(position).getLikes() + " Likes");
        holder.views.setText(mVisibleDataset.get(position).getViews() + " Views");
        // Context.getDrawable(int) exists from API 21 on. Below that the icon keeps whatever the
        // layout or an earlier bind left.
        if (mVisibleDataset.get(position).isIs_liked_by_current_user()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_filled));
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.likeImage.setImageDrawable(mContext.getDrawable(R.drawable.like_line));
        }
        // Takes the part of created before the first "T" and splits it on "-". For example,
        // YYYY-MM-DDThh:mm becomes the parts YYYY, MM and DD, which are shown as DD-MM-YYYY. A
        // created value without "T" makes substring throw, and fewer than three parts throws
        // ArrayIndexOutOfBoundsException.
        String[] dateParts = mVisibleDataset.get(position).getCreated().substring(0, mVisibleDataset.get(position).getCreated().indexOf("T")).split("-");
        String date = dateParts[2] + "-" + dateParts[1] + "-" + dateParts[0];
        holder.postedOn.setText("Posted On: " + date);
        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, ProfileSettingsActivity.class);
                intent.putExtra("userId", mVisibleDataset.get(position).getUser().getId());
                // self=false marks the profile as another user's, opened by that user's id.
                intent.putExtra("self", false);
                mContext.startActivity(intent);
            }
        });
        holder.hire.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, HireActivity.class);
                intent.putExtra("userId", mVisibleDataset.get(position).getUser().getId());
                // The hire screen receives the author's id and first name, with an empty image
                // extra.
                intent.putExtra("image", "");
                intent.putExtra("name", mVisibleDataset.get(position).getUser().getFirstName());
                mContext.startActivity(intent);
            }
        });
    }

    /**
     * Assumes the current drawable is a BitmapDrawable, as the Glide bitmap targets in
     * onBindViewHolder set. Any other drawable type throws ClassCastException. With no drawable,
     * only text is shared.
     */
    private void share(ImageView imageView, ElearningPost elearningPost) {
        Bitmap bitmap;
        if (imageView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) imageView.getDrawable().getCurrent()).getBitmap();
        } else {
            bitmap = null;
        }
        // The post id is appended at the end of the message text.
        String msg = "Help me be the most liked #Striker !!\nJust download the Strike app -> https://goo.gl/TTM6CL\n\nAnd Like my video at: https://www.app-site.example/?postid=" + elearningPost.getId();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        if (bitmap != null) {
            intent.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, bitmap));
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }
        // Lets the chosen app read the content URI of the inserted image.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        mContext.startActivity(Intent.createChooser(intent, "Share to win Amazon Gift Card"));
    }

    /**
     * Each call inserts a new image titled "Title" into the device's media store. The returned
     * content URI string is then parsed into a Uri.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", null));
    }

    /**
     * Builds a JSON object with the post id under "post" and the text under "comment". A
     * JSONException is only printed, and the JSON built so far is still returned.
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
    public long getItemId(int position) {
        // The id is the position, matching the stable-id setting made in the constructor.
        return position;
    }

    @Override
    public int getItemCount() {
        // Reads mDataset, the same list that onBindViewHolder indexes through mVisibleDataset.
        return mDataset.size();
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
        // Only like-URL responses with status 200 or 201 count as success. A 400 from the same URL
        // shows "Post Already Liked", and every other response is ignored.
        if (url.equalsIgnoreCase(url_like) && (response.code() == 201 || response.code() == 200)) {
            if (currentPosition != -1) {
                mVisibleDataset.get(currentPosition).setIs_liked_by_current_user(true);
                notifyDataSetChanged();
            }
            Util.showToast("Post Liked", mContext);
            // The count rises by one in memory: a post with 4 likes becomes 5 and shows "5 Likes"
            // after the redraw.
            mVisibleDataset.get(currentPosition).setLikes(mVisibleDataset.get(currentPosition).getLikes() + 1);
            notifyDataSetChanged();
        } else if (url.equalsIgnoreCase(url_like) && response.code() == 400) {
            Util.showToast("Post Already Liked", mContext);
        }
    }

    @Override
    public void processResponse(Response response, String url) {
        String responseString = null;
        try {
            // The body is consumed here, so it cannot be read again. On an IOException the method
            // returns before logging.
            responseString = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.e("response", responseString);
        if (response.code() == 400) {
            return;
        }
    }

    private RequestBody prepareData(ElearningPost elearningPost) {
        // The form has one field, "userpost", set to the post id. addFormDataPart takes strings,
        // so getId yields a String.
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userpost", elearningPost.getId()).build();
    }
}
