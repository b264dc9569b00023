/*
 * Searches user posts by free text and lists the matches. Pressing the keyboard's search action
 * builds a query URL, clears the list and starts a request. processResponse parses the body into
 * posts and appends them to the list the adapter holds, and postexecute hides the spinner and
 * refreshes the view. Tapping a post's comments opens a comments fragment on top of the screen.
 */
package com.brarobex.strike.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brarobex.strike.R;
import com.brarobex.strike.adapter.UserPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;
import com.brarobex.strike.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

public class SearchActivity extends AppCompatActivity implements Callbacks, UserPostListAdapter.CommentInterface {
    // Search endpoint without a query; each search appends its own query to this
    private final String url_user_post_base = Constants.base_url + "api/v1/user-post/?ordering=-created&search=";
    /**
     * URL of the latest search; replies are accepted only when their URL equals this one, so
     * results for an earlier query are dropped.
     */
    String url_user_post =  Constants.base_url + "api/v1/user-post/?ordering=-created&search=";
    /**
     * Holds the latest parsed page before it is copied into userPosts.
     */
    private ArrayList<UserPost> userPostTemp = new ArrayList<>();
    /**
     * The adapter keeps this same list, so it is cleared and filled in place rather than replaced.
     */
    private ArrayList<UserPost> userPosts = new ArrayList<>();
    private EditText editText;
    private UserPostListAdapter userPostListAdapter;
    private RecyclerView rv;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        rv = findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not pass its scrolling to an enclosing scroll
        // container.
        rv.setNestedScrollingEnabled(false);

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        progressBar = findViewById(R.id.progressBar);
        editText = findViewById(R.id.message);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard is hidden for any editor action, not only for search.
                Util.dismissKeyboard(SearchActivity.this, v);

                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch(editText.getText().toString());
                    return true;
                }

                return false;
            }
        });

        userPostListAdapter = new UserPostListAdapter(userPosts, this);
        rv.setAdapter(userPostListAdapter);
    }

    private void performSearch(String query) {
        // Uri.encode escapes the text, so "red car" becomes search=red%20car.
        url_user_post = url_user_post_base + Uri.encode(query);
        userPosts.clear();
        // The list is emptied and redrawn before the request, so old results never mix with new
        // ones.
        userPostListAdapter.notifyDataSetChanged();
        progressBar.setVisibility(View.VISIBLE);
        new GetRequest().getRequest(url_user_post, this, this);
    }

    @Override
    public void showComments(UserPost userPost) {
        Fragment fragment = new CommentsFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("userpost", userPost);
        fragment.setArguments(bundle);
        // The fragment is added on the back stack over mainContent, so Back removes it and returns
        // to the results.
        getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.mainContent, fragment).commit();
    }

    @Override
    public void postexecute(String url, Response response) {
        // The spinner is hidden for any finished request, whether or not its URL matches.
        progressBar.setVisibility(View.GONE);
        if (url.equalsIgnoreCase(url_user_post)) {

            userPostListAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public String preparePostData(String postdata, String url) {
        return null;
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            String body = response.body().string();
            Log.e("response ", body);
            if (url.equalsIgnoreCase(url_user_post)) {
                if (response.code() == 400) {
                    return;
                }
                Log.e("TAG", body);

                // A 400 reply leaves the list empty; otherwise the parsed posts are appended and
                // appear once postexecute refreshes the adapter.
                userPostTemp = Parser.parsePosts(body, this);
                userPosts.addAll(userPostTemp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
