/*
 * Fetches the JSON list of user posts when its view is created and shows them in a vertical
 * RecyclerView. processResponse parses the body and appends the posts to the list the adapter
 * holds. postexecute then hides the progress bar and either shows the "no post" text or refreshes
 * the adapter.
 */
package com.brarobex.strike.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.PlayerPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class PlayerPostsFragment extends Fragment implements Callbacks {

    private String url_user_post;
    private RecyclerView rvPosts;
    /**
     * Holds only the latest parse before it is copied into userPosts.
     */
    private ArrayList<UserPost> userPostTemp = new ArrayList<>();
    private ArrayList<UserPost> userPosts = new ArrayList<>();
    private PlayerPostListAdapter playerPostListAdapter;
    private ProgressBar progressBar;
    private TextView noPost;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_posts, container, false);
        rvPosts = view.findViewById(R.id.rvPosts);
        rvPosts.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvPosts.setNestedScrollingEnabled(false);
        // The adapter shares the userPosts list, so appending to it and then calling
        // notifyDataSetChanged refreshes the list. A view created again fetches anew, so the
        // list starts empty.
        userPosts.clear();
        playerPostListAdapter = new PlayerPostListAdapter(userPosts, getActivity());
        rvPosts.setAdapter(playerPostListAdapter);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        url_user_post = Constants.base_url + "api/v1/user-post/?format=json";
        noPost = view.findViewById(R.id.noPost);
        // Replies come back to this fragment's callbacks. The activity is passed as the context.
        new GetRequest().getRequest(url_user_post, this, getActivity());
        return view;
    }


    @Override
    public void preexecute(String url) {
    }

    @Override
    public void postexecute(String url, Response result) {
        progressBar.setVisibility(View.GONE);
        // The empty check comes before the URL check, so a 400 or any reply that adds nothing
        // shows the "no post" text.
        if (userPosts.size() == 0) {
            noPost.setVisibility(View.VISIBLE);
        } else if (url.equalsIgnoreCase(url_user_post)) {
            playerPostListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String preparePostData(String url, String keyword) {
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            String responseString = response.body().string();
            Log.e("response ", responseString);
            // This is an exact match, since this URL has no id appended.
            if (url.equalsIgnoreCase(url_user_post)) {
                if (response.code() == 400) {
                    return;
                }
                Log.e("TAG", responseString);
                userPostTemp = Parser.parsePosts(responseString, getActivity());
               // Posts are appended, not replaced. The list is cleared only when the view is
               // created.
               userPosts.addAll(userPostTemp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


}
