/*
 * Shows a paged feed of user posts, first filtered by the tag passed in the fragment arguments and
 * then by whichever category tab is tapped. Every load goes through GetRequest with this fragment
 * as the callback. processResponse stores the raw body and appends the parsed posts to the list
 * the adapter shows, then postexecute refreshes the adapter and replaces url_user_post with the
 * response's next link. That one field is both the next page to fetch and the key that decides
 * whether a response still belongs to the current list. The first view, a tab tap and
 * swipe-to-refresh each restart from page one with a cleared list, and reaching the bottom of the
 * scroll view fetches the next page.
 */
package com.brarobex.strike.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.brarobex.strike.R;
import com.brarobex.strike.adapter.UserPostListAdapter;
import com.brarobex.strike.models.UserPost;
import com.brarobex.strike.networking.Callbacks;
import com.brarobex.strike.networking.GetRequest;
import com.brarobex.strike.utils.Constants;
import com.brarobex.strike.utils.Parser;
import com.brarobex.strike.utils.SharedPrefUtil;
import com.brarobex.strike.utils.Util;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPostListFragment extends Fragment implements Callbacks,
        SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    /**
     * Raw text of the latest response: processResponse sets it and postexecute parses it again to
     * find the next link, so the two must run in that order for the same response.
     */
    private String body;
    private RecyclerView rv;

    //Nested Scroll View
    private NestedScrollView scroller;
    private ProgressBar progressBar;
    private ViewGroup footer;
    /**
     * Null until a category tab is tapped; the forYou tab sets it to an empty string rather than
     * null, so a refresh then uses the category filter with no value instead of the argument tag.
     */
    private String currentSelected;
    private ViewGroup topCategoryBar;

    /**
     * Holds the URL of the next page to fetch and is the only URL whose responses are kept; after
     * each page it holds the response's next field, and a JSON null there is read back as the text
     * null, which stops further loads.
     */
    String url_user_post = Constants.base_url + "api/v1/user-post/?ordering=-created&limit=10&tags=";
    private UserPostListAdapter userPostListAdapter;

    private ArrayList<UserPost> userPosts = new ArrayList<>();
    /**
     * Holds the last page as parsed, before it is appended to userPosts.
     */
    private ArrayList<UserPost> userPostTemp = new ArrayList<>();
    private SwipeRefreshLayout swipeRefreshLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_user_post_list, container, false);
        rv = rootView.findViewById(R.id.recyclerView);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The RecyclerView does not scroll by itself, so the enclosing NestedScrollView does the
        // scrolling and its listener can see when the end of the list is reached.
        rv.setNestedScrollingEnabled(false);

        // If no tag was passed, string concatenation puts the text null into the query.
        String tag = getArguments().getString("tag");

        progressBar = rootView.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // A view created again starts from the first page and an empty list, as the first one did.
        url_user_post = Constants.base_url + "api/v1/user-post/?ordering=-created&limit=10&tags=" + tag;
        userPosts.clear();
        Log.e("url", url_user_post);
        new GetRequest().getRequest(url_user_post, this, getActivity());

        // The adapter wraps the same userPosts list that processResponse appends to, so new pages
        // appear once postexecute calls notifyDataSetChanged.
        userPostListAdapter = new UserPostListAdapter(userPosts, getActivity());
        rv.setAdapter(userPostListAdapter);

        footer = rootView.findViewById(R.id.footer);
        footer.setVisibility(View.GONE);

        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // Both banners lead to post creation, which first checks for a login.
        rootView.findViewById(R.id.banner).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCamera();
            }
        });

        rootView.findViewById(R.id.banner2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoCamera();
            }
        });

        rootView.findViewById(R.id.facebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebURL("https://www.social.example/app-page/");
            }
        });
        rootView.findViewById(R.id.instagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWebURL("https://www.photos.example/app-page/");
            }
        });

        scroller = rootView.findViewById(R.id.nestedScroll);
        setupLazyLoading();

        setUpCategorySliders();
        return rootView;
    }

    private void setUpCategorySliders() {
        this.topCategoryBar = rootView.findViewById(R.id.topCategoryBar);

        rootView.findViewById(R.id.singer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "singer";
                loadSelectedCategory("singer");
                // The underline is looked up inside the tapped tab and shown after
                // loadSelectedCategory has hidden every underline, so only this one stays visible.
                view.findViewById(R.id.singerUnderline).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.dancer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "dancer";
                loadSelectedCategory("dancer");
                view.findViewById(R.id.dancerUnderline).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.musician).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "musician";
                loadSelectedCategory("musician");
                view.findViewById(R.id.musicianUnderline).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.actor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "actor";
                loadSelectedCategory("actor");
                view.findViewById(R.id.actorUnderline).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.fitness).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "fitness";
                loadSelectedCategory("fitness");
                view.findViewById(R.id.fitnessUnderline).setVisibility(View.VISIBLE);
            }
        });

        rootView.findViewById(R.id.forYou).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentSelected = "";
                loadSelectedCategory("");
                view.findViewById(R.id.forYouUnderline).setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideAllCategorySelectionSelectors() {
        rootView.findViewById(R.id.forYouUnderline).setVisibility(View.GONE);
        rootView.findViewById(R.id.singerUnderline).setVisibility(View.GONE);
        rootView.findViewById(R.id.dancerUnderline).setVisibility(View.GONE);
        rootView.findViewById(R.id.musicianUnderline).setVisibility(View.GONE);
        rootView.findViewById(R.id.actorUnderline).setVisibility(View.GONE);
        rootView.findViewById(R.id.fitnessUnderline).setVisibility(View.GONE);
    }

    /**
     * Switches the feed to a category filter. This uses `category=`, while the first load uses
     * `tags=`.
     */
    private void loadSelectedCategory(String category) {
        hideAllCategorySelectionSelectors();

        url_user_post = Constants.base_url + "api/v1/user-post/?ordering=-created&limit=10&category=" + category;
        // Clearing and notifying at once removes the old category's posts before the new page
        // arrives; responses for the old URL no longer match url_user_post and are ignored.
        userPosts.clear();
        userPostListAdapter.notifyDataSetChanged();

        progressBar.setVisibility(View.VISIBLE);

        // Frees Glide's in-memory image cache on a separate thread; any exception is printed and
        // otherwise ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Glide.get(getActivity()).clearMemory();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();

        new GetRequest().getRequest(url_user_post, this, getActivity());

    }

    private void setupLazyLoading() {
        if (scroller != null) {
            scroller.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Scrolling down hides the category bar and scrolling up shows it again.
                    if (scrollY > oldScrollY) {
                        Log.e("scrolling ", "Scroll DOWN");

                        if (topCategoryBar.getVisibility() == View.VISIBLE) {
                            topCategoryBar.setVisibility(View.GONE);
                        }
                    }
                    if (scrollY < oldScrollY) {
                        Log.e("scrolling ", "Scroll UP");
                        if (topCategoryBar.getVisibility() == View.GONE) {
                            topCategoryBar.setVisibility(View.VISIBLE);
                        }
                    }

                    if (scrollY == 0) Log.i("scrolling ", "TOP SCROLL");

                    // The bottom is reached when the scroll offset equals content height minus
                    // viewport height; for example, 3000 and 1200 give 1800, and only then is the
                    // next page requested.
                    if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                        Log.e("scrolling ", "BOTTOM SCROLL");

                        // After the last page the next field was JSON null, so url_user_post reads
                        // null and nothing more is fetched.
                        if (url_user_post != null && !url_user_post.equalsIgnoreCase("null")) {
                            new GetRequest().getRequest(url_user_post, UserPostListFragment.this, getActivity());
                        }

                    }
                }
            });
        }
    }


    public void openWebURL(String url) {
        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(browse);
    }

    private void gotoCamera() {
        // An absent or empty stored key counts as logged out: the user sees a message and is sent
        // to login instead of the camera.
        if (SharedPrefUtil.getSharedPref(getActivity()).getString("key", "").equalsIgnoreCase("")) {
            Util.showToast("You must login first before creating a post", getActivity());
            startActivity(new Intent(getActivity(), LoginActivity.class));
            return;
        }
        startActivity(new Intent(getActivity(), CameraActivity.class));
    }

    @Nullable
    @Override
    public String preparePostData(String url, String postBody) {
        return null;
    }

    @Override
    public void preexecute(String url) {

    }

    @Override
    public void postexecute(String url, Response response) {
        // Both loading indicators stop for any response, including one for an older URL.
        swipeRefreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);
        // Only the response to the current URL advances paging; a stale one, such as a page for
        // the category shown before a tab tap, is left alone.
        if (url.equalsIgnoreCase(url_user_post)) {
            userPostListAdapter.notifyDataSetChanged();
            //get next page
            try {
                JSONObject jsonObject = new JSONObject(body);
                // If next is missing, getString throws and url_user_post stays unchanged; the
                // exception is only printed.
                url_user_post = jsonObject.getString("next");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void processResponse(Response response, String url) {
        try {
            // An OkHttp body can be read only once, so the text is kept in the field for
            // postexecute.
            body = response.body().string();

            Log.e("response ", body);
            if (url.equalsIgnoreCase(url_user_post)) {
                // A 400 reply adds no posts.
                if (response.code() == 400) {
                    return;
                }
                Log.e("TAG", body);
                userPostTemp = Parser.parsePosts(body, getActivity());
                userPosts.addAll(userPostTemp);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restarts from the first page of the list on screen: the selected category tab, or else the
     * argument tag that the first load applied.
     */
    @Override
    public void onRefresh() {
        userPosts.clear();
        userPostListAdapter.notifyDataSetChanged();
        // With a tag argument of music and no tab tapped, the URL ends in tags=music; after the
        // singer tab is tapped, it ends in category=singer.
        url_user_post = currentSelected == null
                ? Constants.base_url + "api/v1/user-post/?ordering=-created&limit=10&tags=" + getArguments().getString("tag")
                : Constants.base_url + "api/v1/user-post/?ordering=-created&limit=10&category=" + currentSelected;
        new GetRequest().getRequest(url_user_post, this, getActivity());
    }
}
