/*
 * Shows the comments of one post and lets the user add one. onCreateView reads the post from the
 * fragment arguments, builds the list, and sends a GET for that post's comments. The send button
 * sends a multipart POST. Both requests report back through the Callbacks methods with this
 * fragment as the receiver. processResponse tells the two replies apart by their URL and appends
 * parsed comments to maincomments. postexecute hides the progress bar, refreshes the adapter from
 * that list and empties the input field.
 */
package com.brarobex.strike.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.CommentRvAdapter;
import com.brarobex.strike.models.Comment;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.networking.PostRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class CommentsFragment extends Fragment implements Callbacks{
    private String url_get_comments = Constants.base_url+"api/v1/comment/?userpost=";
    private String body;
    /**
     * comments holds the last batch returned by the parser. maincomments is the list handed to the
     * adapter. The code only clears or adds to it and then calls notifyDataSetChanged, so it is
     * never reassigned.
     */
    private ArrayList<Comment> comments = new ArrayList<>();
    private ArrayList<Comment> maincomments = new ArrayList<>();
    private RecyclerView rvComments;
    private CommentRvAdapter commentRvAdapter;
    private UserPost userPost;
    private ImageView sendComment;
    private EditText etComment;
    private ProgressBar progressBar;

    /**
     * Also serves as the key that processResponse compares against to recognise the reply to a
     * posted comment.
     */
    private String url_post_comment = Constants.base_url+"api/v1/comment/";

private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    public CommentsFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment CommentsFragment.
     */
    public static CommentsFragment newInstance(String param1, String param2) {
        // Only param1 and param2 are stored here. onCreateView also reads a UserPost under the key
        // userpost, which the caller must put into these arguments, otherwise the cast or getId
        // fails.
        CommentsFragment fragment = new CommentsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_comments, container, false);

        rvComments = view.findViewById(R.id.rvComments);

        userPost = (UserPost)this.getArguments().getSerializable("userpost");
        // processResponse matches GET replies against this exact string, so the id must be
        // appended before the request starts.
        // A view created again starts from the prefix and an empty list, as the first one did.
        url_get_comments= Constants.base_url+"api/v1/comment/?userpost="+userPost.getId();
        maincomments.clear();

        commentRvAdapter = new CommentRvAdapter(maincomments,getActivity());
        rvComments.setAdapter(commentRvAdapter);
        rvComments.setLayoutManager(new LinearLayoutManager(getActivity()));

        progressBar = view.findViewById(R.id.progressBar);
        etComment = view.findViewById(R.id.etComment);
        sendComment = view.findViewById(R.id.sendComment);
        sendComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is rejected. Text made only of spaces, such as "  ", still
                // passes both checks and is sent.
                if(!etComment.getText().toString().isEmpty() && !etComment.getText().toString().equalsIgnoreCase("")) {

                    Animation popup = AnimationUtils.loadAnimation(getActivity(), R.anim.popup);
                    sendComment.startAnimation(popup);

                    // prepareData reads etComment at click time. The field keeps its text until
                    // postexecute empties it.
                    new PostRequest().postRequest(url_post_comment, prepareData(), CommentsFragment.this, getActivity());
                }
            }
        });

        progressBar.setVisibility(View.VISIBLE);
        new GetRequest().getRequest(url_get_comments,this,getActivity());

        return view;
    }

    @Override
    public void preexecute(String url) {

    }


    @Override
    public void postexecute(String url, Response response) {

        // Runs after either request, so the field is cleared after a GET as well.
        progressBar.setVisibility(View.GONE);

        commentRvAdapter.notifyDataSetChanged();
        etComment.setText("");
    }

    @Override
    public String preparePostData(String urlname, String url) {
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            // The body is read once into the field. Both branches below then work from that string
            // rather than from the response.
            body = response.body().string();
            Log.e("response ", body);

            if (url.equalsIgnoreCase(url_get_comments)) {

                int responsCode = response.code();

                // Only 400 stops here. Any other code, for example 500, still goes to the parser.
                if (responsCode == 400) {
                    return;
                } else {

                    Log.e("TAG", body);
                    comments = Parser.parseComments(body, getActivity());
                    // Appends to whatever the list already holds. It is filled from empty because
                    // onCreateView clears it before sending this one GET.
                    maincomments.addAll(comments);

                }

            }else if (url.equalsIgnoreCase(url_post_comment)){

                int responsCode = response.code();

                // On 201 the new item is built from the response body, which names its sender.
                if(responsCode==201){

                    Comment comment = Parser.parseComment(body, getActivity());
                    // The new comment goes to the end of the list. It appears once postexecute
                    // notifies the adapter. Codes other than 201 add nothing.
                    maincomments.add(comment);
                }



            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Two form fields: the post id under userpost and the typed text under comment. These are the
     * values the POST endpoint receives.
     */
    private RequestBody prepareData(){
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("userpost",userPost.getId())
                .addFormDataPart("comment",etComment.getText().toString())
                .build();
        return body;
    }
}
