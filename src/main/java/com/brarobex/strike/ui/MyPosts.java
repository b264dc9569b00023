/*
 * Shows one user's posts in a three-column grid. onCreateView clears the shared list, builds the
 * adapter over it and requests the posts for the "userid" argument. processResponse parses the
 * reply into that same list and stores the reply's "count". postexecute then hides the spinner and
 * either shows the empty message or refreshes the grid and passes the count to the host, which
 * must be a ProfileSettingsActivity.
 */
package com.brarobex.strike.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.MyPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MyPosts extends Fragment implements Callbacks {

    private RecyclerView rvPosts;

    private MyPostListAdapter myPostListAdapter;

    private ArrayList<UserPost> userPostTemp = new ArrayList<>();

    /**
     * The adapter holds this same list instance, so items added here appear once
     * notifyDataSetChanged runs.
     */
    private ArrayList<UserPost> userPosts = new ArrayList<>();

    /**
     * Taken from the reply's "count" field rather than from the size of the parsed list.
     */
    private int countPost = 0;

    private ProgressBar progressBar;

    /**
     * Callbacks a host offers for updating post and like counts.
     */
    public interface UpdateUserData {
        public void updatePostCount(int postCount);

        public void updateLikesCount();
    }

    private String url_user_post;

    private TextView noPost;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_posts, container, false);

        rvPosts = view.findViewById(R.id.rvPosts);
        rvPosts.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        rvPosts.setNestedScrollingEnabled(false);
        // A view created again refetches the posts, so the previous view's posts go.
        userPosts.clear();
        myPostListAdapter = new MyPostListAdapter(userPosts, getActivity());
        rvPosts.setAdapter(myPostListAdapter);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // Requires an arguments Bundle holding "userid"; getArguments() returns null when none was
        // set, and this line then throws.
        String userid = getArguments().getString("userid");
        url_user_post = Constants.base_url + "api/v1/user-post/?format=json&user_id=" + userid;

        noPost = view.findViewById(R.id.noPost);

        new GetRequest().getRequest(url_user_post, this, getActivity());

        return view;
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String url, Response response) {
        // A reply that arrives after the fragment left its screen has no host to update.
        if (getActivity() == null) return;
        progressBar.setVisibility(View.GONE);
        // An empty list shows the noPost message for any URL. This also covers a 400 reply and a
        // failed parse, which both leave the list empty. The count reaches the host only when
        // posts arrived.
        if (userPosts.size() == 0) {
            noPost.setVisibility(View.VISIBLE);
        } else if (url.equalsIgnoreCase(url_user_post)) {
            ((ProfileSettingsActivity) getActivity()).updatePostCount(countPost);
            myPostListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void processResponse(Response response, String url) {

        try {
            String responseData = response.body().string();

            Log.e("response ", responseData);

            if (url.equalsIgnoreCase(url_user_post)) {
                // A 400 reply leaves the list untouched, so postexecute shows the empty message.
                if (response.code() == 400) {
                    return;
                } else {
                    Log.e("TAG", responseData);
                    JSONObject obj = new JSONObject(responseData);
                    countPost = obj.optInt("count");

                    userPostTemp = Parser.parsePosts(responseData, getActivity());
                    userPosts.addAll(userPostTemp);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String preparePostData(String mUrl, String currentData) {
        return null;
    }
}
