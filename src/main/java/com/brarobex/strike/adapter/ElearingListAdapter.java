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
import java.io.Serializable;
import java.util.ArrayList;

import jp.wasabeef.blurry.Blurry;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds e-learning posts into cards with a media preview, like, share, profile and hire actions.
 * It also receives the callbacks of the like request it sends.
 */
public class ElearingListAdapter extends RecyclerView.Adapter<ElearingListAdapter.ViewHolder> implements Callbacks {
    private LinearLayout currentCommentContainer;
    private ImageView currentLikeButton;
    private Context mContext;
    private ArrayList<ElearningPost> mDataset;
    private ArrayList<ElearningPost> mVisibleDataset;
    private int previous_selection = 0;
    private String url_post_comment = Constants.base_url + "api/v1/comment/";
    /**
     * Position of the last tapped like, -1 until the first tap. Only one pending like is tracked:
     * a later tap overwrites it before an earlier reply arrives.
     */
    private int currentPosition = -1;
    private String url_like = Constants.base_url + "api/v1/like/";

    public interface CommentInterface {
        void showComments(UserPost userPost);
    }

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
            this.image = (ImageView) view.findViewById(R.id.image);
            this.profileImage = (CircleImageView) view.findViewById(R.id.profile_image);
            this.tvUsername = (TextView) view.findViewById(R.id.tvUserName);
            this.tvPostDate = (TextView) view.findViewById(R.id.tvPostedOn);
            this.tvPostText = (TextView) view.findViewById(R.id.tvPostText);
            this.commentContainer = (LinearLayout) view.findViewById(R.id.commentContainer);
            this.playbutton = (ImageView) view.findViewById(R.id.playbutton);
            this.like = (ViewGroup) view.findViewById(R.id.like);
            this.share = (ViewGroup) view.findViewById(R.id.share);
            this.comment = (ViewGroup) view.findViewById(R.id.comment);
            this.likesTv = (TextView) view.findViewById(R.id.likes);
            this.likeIcon = (TextView) view.findViewById(R.id.likeIcon);
            this.likeImage = (ImageView) view.findViewById(R.id.likeImage);
            this.postedOn = (TextView) view.findViewById(R.id.postedOn);
            this.views = (TextView) view.findViewById(R.id.views);
            this.bck = (ImageView) view.findViewById(R.id.bck);
            this.hire = (TextView) view.findViewById(R.id.hire);
        }
    }

    /**
     * Both lists reference the caller's ArrayList, so getItemCount (mDataset) and binding
     * (mVisibleDataset) see the same items.
     */
    public ElearingListAdapter(ArrayList<ElearningPost> arrayList, Context context) {
        this.mVisibleDataset = arrayList;
        this.mDataset = arrayList;
        this.mContext = context;
        // IDs are positions (see getItemId), so an ID follows the slot rather than the post.
        setHasStableIds(true);
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.elearining_list_item, viewGroup, false));
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public void onBindViewHolder(final ViewHolder viewHolder, final int i) {
        // getImage1() must be non-null. A value not starting with "http" hides the image entirely.
        if (this.mVisibleDataset.get(i).getImage1().startsWith("http")) {
            viewHolder.image.setVisibility(0);
            // ".mp4" anywhere in the URL marks a video. It shows the play button, and the preview
            // is loaded from the thumbnail rather than from image1.
            if (this.mVisibleDataset.get(i).getImage1().contains(".mp4")) {
                viewHolder.image.setVisibility(0);
                viewHolder.playbutton.setVisibility(0);
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                        Intent intent = new Intent(ElearingListAdapter.this.mContext, ElearningDetailPlayerActivity.class);
                        // The post travels as a Serializable extra, so the player works on its own
                        // copy.
                        intent.putExtra("path", (Serializable) ElearingListAdapter.this.mVisibleDataset.get(i));
                        ElearingListAdapter.this.mContext.startActivity(intent);
                        ((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).setViews(((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).getViews() + 1);
                        ElearingListAdapter.this.notifyDataSetChanged();
                    }
                });
                // SOURCE keeps the downloaded original in the disk cache. The target belongs to
                // the image view, so a recycled row's earlier load is cancelled.
                Glide.with(this.mContext).load(this.mVisibleDataset.get(i).getVideo_thumbnail()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(viewHolder.image) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        new BitmapDrawable(ElearingListAdapter.this.mContext.getResources(), bitmap);
                        viewHolder.image.setImageBitmap(bitmap);
                        // The same bitmap is blurred off the main thread into the background view,
                        // downsampled by 8 with radius 5.
                        Blurry.with(ElearingListAdapter.this.mContext).radius(5).sampling(8).async().from(bitmap).into(viewHolder.bck);
                    }
                });
            } else {
                viewHolder.playbutton.setVisibility(8);
                viewHolder.image.setVisibility(0);
                // An empty listener replaces any video click listener left on a recycled row.
                viewHolder.image.setOnClickListener(new View.OnClickListener() {
                    @Override // android.view.View.OnClickListener
                    public void onClick(View view) {
                    }
                });
                Glide.with(this.mContext).load(this.mVisibleDataset.get(i).getImage1()).asBitmap().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new BitmapImageViewTarget(viewHolder.image) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                        new BitmapDrawable(ElearingListAdapter.this.mContext.getResources(), bitmap);
                        viewHolder.image.setImageBitmap(bitmap);
                        Blurry.with(ElearingListAdapter.this.mContext).radius(5).sampling(8).async().from(bitmap).into(viewHolder.bck);
                    }
                });
            }
        } else {
            viewHolder.image.setVisibility(8);
            viewHolder.playbutton.setVisibility(8);
            viewHolder.bck.setImageDrawable(null);
        }
        // The font is loaded from assets again on every bind.
        Typeface createFromAsset = Typeface.createFromAsset(this.mContext.getAssets(), "fonts/openSanssemibold.ttf");
        viewHolder.tvPostText.setTypeface(createFromAsset);
        viewHolder.tvPostText.setText(this.mVisibleDataset.get(i).getPostText());
        viewHolder.tvPostDate.setText(this.mVisibleDataset.get(i).getCreated());
        viewHolder.tvUsername.setText(this.mVisibleDataset.get(i).getUser().getFirstName() + " " + this.mVisibleDataset.get(i).getUser().getLastName());
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Log.e("data", ((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).toString());
            }
        });
        Glide.with(this.mContext).load(this.mVisibleDataset.get(i).getUser().getProfile_pic()).error(R.drawable.user).placeholder(R.drawable.user).into(viewHolder.profileImage);
        // The container is emptied and shown when a comment exists; nothing is added to it here.
        if (this.mVisibleDataset.get(i).getComment() != null) {
            viewHolder.commentContainer.setVisibility(0);
            viewHolder.commentContainer.removeAllViews();
        } else {
            viewHolder.commentContainer.setVisibility(8);
        }
        viewHolder.like.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ElearingListAdapter.this.currentPosition = i;
                // An empty stored "key" means no login. The user is sent to login and no request
                // is sent.
                if (SharedPrefUtil.getSharedPref(ElearingListAdapter.this.mContext).getString("key", "").equalsIgnoreCase("")) {
                    Util.showToast("You must login first", ElearingListAdapter.this.mContext);
                    ElearingListAdapter.this.mContext.startActivity(new Intent(ElearingListAdapter.this.mContext, LoginActivity.class));
                    return;
                }
                Animation loadAnimation = AnimationUtils.loadAnimation(ElearingListAdapter.this.mContext, R.anim.popup);
                viewHolder.likeImage.startAnimation(loadAnimation);
                MediaPlayer mp = MediaPlayer.create(ElearingListAdapter.this.mContext.getApplicationContext(), R.raw.pop);
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer sound) {
                        sound.release();
                    }
                });
                mp.start();
                ElearingListAdapter.this.currentPosition = i;
                PostRequest postRequest = new PostRequest();
                // The reply comes back through postexecute/processResponse on this adapter, which
                // reads currentPosition.
                postRequest.postRequest(ElearingListAdapter.this.url_like, ElearingListAdapter.this.prepareData((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)), ElearingListAdapter.this, ElearingListAdapter.this.mContext);
            }
        });
        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                ElearingListAdapter.this.share(viewHolder.image, (ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i));
            }
        });
        viewHolder.likesTv.setText(this.mVisibleDataset.get(i).getLikes() + " Likes");
        viewHolder.views.setText(this.mVisibleDataset.get(i).getViews() + " Views");
        // Icons are switched only on API 21+. Below that, whatever icon the layout or a recycled
        // row left stays.
        if (this.mVisibleDataset.get(i).isIs_liked_by_current_user()) {
            if (Build.VERSION.SDK_INT >= 21) {
                viewHolder.likeImage.setImageDrawable(this.mContext.getDrawable(R.drawable.like_filled));
            }
        } else if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.likeImage.setImageDrawable(this.mContext.getDrawable(R.drawable.like_line));
        }
        // Takes the part before the first "T" and reverses the dash-separated fields, e.g.
        // "Y-M-DT..." becomes "D-M-Y". It throws if "T" is absent or there are fewer than three
        // fields.
        String[] split = this.mVisibleDataset.get(i).getCreated().substring(0, this.mVisibleDataset.get(i).getCreated().indexOf("T")).split("-");
        String str = split[2] + "-" + split[1] + "-" + split[0];
        viewHolder.postedOn.setText("Posted On: " + str);
        viewHolder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Intent intent = new Intent(ElearingListAdapter.this.mContext, ProfileSettingsActivity.class);
                intent.putExtra("userId", ((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).getUser().getId());
                intent.putExtra("self", false);
                ElearingListAdapter.this.mContext.startActivity(intent);
            }
        });
        viewHolder.hire.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                Intent intent = new Intent(ElearingListAdapter.this.mContext, HireActivity.class);
                intent.putExtra("userId", ((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).getUser().getId());
                // The hire screen gets an empty image and only the first name.
                intent.putExtra("image", "");
                intent.putExtra("name", ((ElearningPost) ElearingListAdapter.this.mVisibleDataset.get(i)).getUser().getFirstName());
                ElearingListAdapter.this.mContext.startActivity(intent);
            }
        });
    }

    /**
     * Shares text with the post id, plus the currently shown image when there is one. The cast
     * requires the image view's current drawable to be a BitmapDrawable.
     */
    private void share(ImageView imageView, ElearningPost elearningPost) {
        Bitmap bitmap;
        if (imageView.getDrawable() != null) {
            bitmap = ((BitmapDrawable) imageView.getDrawable().getCurrent()).getBitmap();
        } else {
            bitmap = null;
        }
        String str = "Help me be the most liked #Striker !!\nJust download the Strike app -> https://goo.gl/TTM6CL\n\nAnd Like my video at: https://www.app-site.example/?postid=" + elearningPost.getId();
        Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", str);
        if (bitmap != null) {
            intent.putExtra("android.intent.extra.STREAM", getImageUri(this.mContext, bitmap));
            intent.setType("image/*");
        } else {
            intent.setType("text/*");
        }
        // Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, letting the receiving app read the image URI.
        intent.addFlags(1);
        this.mContext.startActivity(Intent.createChooser(intent, "Share to win Amazon Gift Card"));
    }

    /**
     * Inserts the bitmap into the shared MediaStore titled "Title" and returns its content URI.
     * Each call adds a new gallery entry.
     */
    public Uri getImageUri(Context context, Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        return Uri.parse(MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "Title", (String) null));
    }

    /**
     * Builds {"post": id, "comment": text}; a JSONException is only printed, and the partial
     * object is returned.
     */
    private String prepareCommentBody(ElearningPost elearningPost, String str) {
        JSONObject jSONObject = new JSONObject();
        try {
            jSONObject.put("post", elearningPost.getId());
            jSONObject.put("comment", str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jSONObject.toString();
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // android.support.v7.widget.RecyclerView.Adapter
    public int getItemCount() {
        return this.mDataset.size();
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
        // Only replies for the like URL count here. 200 or 201 marks the post liked and adds one
        // like locally; 400 is reported as already liked.
        if (str.equalsIgnoreCase(this.url_like) && (response.code() == 201 || response.code() == 200)) {
            if (this.currentPosition != -1) {
                this.mVisibleDataset.get(this.currentPosition).setIs_liked_by_current_user(true);
                notifyDataSetChanged();
            }
            Util.showToast("Post Liked", this.mContext);
            this.mVisibleDataset.get(this.currentPosition).setLikes(this.mVisibleDataset.get(this.currentPosition).getLikes() + 1);
            notifyDataSetChanged();
        } else if (str.equalsIgnoreCase(this.url_like) && response.code() == 400) {
            Util.showToast("Post Already Liked", this.mContext);
        }
    }

    @Override // com.brarobex.strike.networking.Callbacks
    public void processResponse(Response response, String str) {
        String str2 = null;
        try {
            // The body can be consumed only once, so nothing else can read it after this.
            str2 = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        Log.e("response", str2);
        if (response.code() == 400) {
            return;
        }
    }

    private RequestBody prepareData(ElearningPost elearningPost) {
        // A multipart form with the single field "userpost" holding the post id.
        return new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userpost", elearningPost.getId()).build();
    }
}
