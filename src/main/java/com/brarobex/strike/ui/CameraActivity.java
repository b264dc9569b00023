/*
 * Gathers one media file and a title, then uploads them as a multipart form. Each of three buttons
 * launches a camera or picker intent, and onActivityResult turns the result into bytes through
 * setFile, which sets file, mimeType and fileName together. The post button sends only once both
 * file and title are present. The reply comes back through the Callbacks methods: processResponse
 * closes it unread and postexecute acts on the status code alone.
 */
package com.brarobex.strike.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Creates a post: a video or photo from the camera app or the gallery, and a title. A video opens
 * in VideoPreviewActivity first.
 */
public class CameraActivity extends AppCompatActivity implements Callbacks {

    /**
     * Request codes tell onActivityResult which intent a result answers; they must differ from one
     * another.
     */
    private static final int CAPTURE_VIDEO = 1;
    private static final int CAPTURE_PHOTO = 2;
    private static final int PICK_MEDIA = 3;
    private String url_user_post = Constants.base_url + "api/v1/user-post/";
    private EditText title;
    private ImageView preview;
    /**
     * The whole chosen media held in memory; null until a result arrives, which the post button
     * checks, and each later result replaces it.
     */
    private byte[] file;
    private String fileName;
    private String mimeType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        title = findViewById(R.id.title);
        preview = findViewById(R.id.preview);
        // Each Intent is built once here and reused on every tap of its button.
        startForResult(R.id.recordVideo, new Intent(MediaStore.ACTION_VIDEO_CAPTURE), CAPTURE_VIDEO);
        startForResult(R.id.takePhoto, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAPTURE_PHOTO);
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("*/*");
        pick.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"video/*", "image/*"});
        startForResult(R.id.pickMedia, pick, PICK_MEDIA);

        findViewById(R.id.post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (file == null) {
                    Util.showToast("Record, take or pick a video or photo first", CameraActivity.this);
                    return;
                }
                // Length is checked without trimming, so a title of only spaces passes.
                if (title.getText().toString().length() <= 0) {
                    Util.showToast("Enter a title", CameraActivity.this);
                    return;
                }
                // The media goes in the part named photo1 whatever its type, with the file name
                // and MIME type that setFile chose.
                RequestBody body = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("title", title.getText().toString())
                        .addFormDataPart("photo1", fileName, RequestBody.create(MediaType.parse(mimeType), file))
                        .build();
                // The activity is both the callbacks and the context; the context is where the
                // stored token is read for the Authorization header.
                new PostRequest().postRequest(url_user_post, body, CameraActivity.this, CameraActivity.this);
            }
        });
    }

    private void startForResult(int buttonId, final Intent intent, final int requestCode) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(intent, requestCode);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result returns early and keeps any file chosen before.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == CAPTURE_PHOTO) {
            // Without an output file the camera app hands back the photo itself.
            Bitmap photo = (Bitmap) data.getExtras().get("data");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            photo.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
            setFile(bytes.toByteArray(), "image/jpeg");
            preview.setImageBitmap(photo);
            return;
        }
        // Video capture and gallery results carry their content as a Uri rather than as extras.
        Uri uri = data.getData();
        String type = getContentResolver().getType(uri);
        if (type == null) {
            // When the resolver knows no type, a recorded video or a Uri ending in .mp4 becomes
            // video/mp4 and anything else image/jpeg; for example a picked clip.mp4 gets video/mp4
            // but a picked clip.mov gets image/jpeg.
            type = requestCode == CAPTURE_VIDEO || uri.toString().endsWith(".mp4") ? "video/mp4" : "image/jpeg";
        }
        try {
            // setFile runs only after a full read, so a failed read keeps the previous file.
            setFile(readFile(this, uri), type);
        } catch (IOException e) {
            Util.showToast("Cannot read the file", this);
            return;
        }
        // Videos go to VideoPreviewActivity and leave the preview ImageView as it was; only images
        // are drawn into it.
        if (type.startsWith("video/")) {
            Intent intent = new Intent(this, VideoPreviewActivity.class);
            intent.putExtra("video", uri);
            startActivity(intent);
        } else {
            Glide.with(this).load(uri).into(preview);
        }
    }

    /**
     * The file name follows the type: video/3gpp still gives video.mp4, and every non-video type
     * gives photo.jpg.
     */
    private void setFile(byte[] bytes, String type) {
        file = bytes;
        mimeType = type;
        fileName = type.startsWith("video/") ? "video.mp4" : "photo.jpg";
    }

    /**
     * The whole content behind a Uri.
     */
    static byte[] readFile(Context context, Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("no content at " + uri);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read blocks until at least one byte or end of stream, where it returns -1, so with a
        // non-empty buffer the loop stops only at the end.
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        // Closed only after the whole content is copied.
        in.close();
        return bytes.toByteArray();
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void processResponse(Response response, String url) {
        // The body is closed unread; postexecute needs only the status code, which stays available
        // after closing.
        response.close();
    }

    @Override
    public void postexecute(String url, Response response) {
        // Only 201 counts as success; a 200 reply shows the failure toast with its code.
        if (response.code() == 201) {
            Util.showToast("Post uploaded", this);
            finish();
        } else {
            Util.showToast("Cannot upload the post: " + response.code(), this);
        }
    }

    @Override
    public String preparePostData(String url, String data) {
        // Not used by this screen.
        return null;
    }
}
