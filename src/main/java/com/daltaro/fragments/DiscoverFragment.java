/*
 * Builds a vertical screen from a hidden search field and two headed lists, then switches both
 * lists between discover content and search results. onDataLoad and an emptied search field go
 * through loadDiscover, while paused typing with text goes through onAction; each fires one people
 * request and one hashtag request, and their callbacks replace the adapters' data. The searching
 * flag is the shared mode: it is set before the requests go out and is read later, when rows are
 * bound and when a person is tapped.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.HashtagCheckListAdapter;
import com.daltaro.adapter.UserListAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Hashtag;
import com.daltaro.model.User;
import com.daltaro.net.FollowUserRequest;
import com.daltaro.net.Requests;
import com.daltaro.view.FollowUserView;
import com.daltaro.view.VicEditText;
import com.evlalio.android.Tools;
import com.evlalio.android.event.ActionListener;
import com.evlalio.android.event.DelayedTextWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Discover tab: suggested people to follow and trending hashtags. The toolbar's search item opens
 * a search field; while it holds text both lists show the people and hashtags matching it.
 */
public class DiscoverFragment extends BaseFragment implements ActionListener, AdapterView.OnItemClickListener
{
    private LinearLayout root;
    private VicEditText searchField;
    private TextView peopleHeader;
    private TextView hashtagsHeader;
    private UserListAdapter userAdapter;
    private HashtagCheckListAdapter hashtagAdapter;
    /**
     * True while the lists show search results; only onAction sets it and loadDiscover clears it,
     * and it is read at bind and click time rather than stored per row.
     */
    private boolean searching;

    /**
     * Both the suggested-users and the user-search requests report here, so the people list shows
     * whichever response arrived last; a null list becomes an empty one so the adapter always gets
     * a list.
     */
    private final ApiCallback<List<User>> usersCallback = new ApiCallback<List<User>>()
    {
        @Override
        public void onSuccess(List<User> users)
        {
            userAdapter.setData(users == null ? new ArrayList<User>() : users);
        }

        @Override
        public void onFailure(ServiceException e)
        {
            // Failures are only logged, so the list keeps what it showed before.
            VictoriousHelper.logRequestError(e);
        }
    };

    /**
     * Discover hashtags arrive as Hashtag objects and go through setHashtags, while search results
     * are plain strings fed to setData; two callbacks keep the types apart.
     */
    private final ApiCallback<List<Hashtag>> hashtagsCallback = new ApiCallback<List<Hashtag>>()
    {
        @Override
        public void onSuccess(List<Hashtag> hashtags)
        {
            hashtagAdapter.setHashtags(hashtags);
        }

        @Override
        public void onFailure(ServiceException e)
        {
            VictoriousHelper.logRequestError(e);
        }
    };

    private final ApiCallback<List<String>> hashtagSearchCallback = new ApiCallback<List<String>>()
    {
        @Override
        public void onSuccess(List<String> hashtags)
        {
            // Followed hashtags stay checked among the results.
            hashtagAdapter.setData(hashtags == null ? new ArrayList<String>() : hashtags, true);
        }

        @Override
        public void onFailure(ServiceException e)
        {
            VictoriousHelper.logRequestError(e);
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Activity activity = getActivity();
        Tools tools = Tools.createNoIdInstance(activity);

        searchField = new VicEditText(activity);
        searchField.setSingleLine();
        searchField.setFontAndColor(Styles.headerFont, Color.BLACK);
        searchField.setHint(R.string.discover_search_hint);
        searchField.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchField.setPadding(Styles.paddingLarge, Styles.paddingMedium, Styles.paddingLarge, Styles.paddingMedium);
        // The watcher gets this fragment as its ActionListener; text changes reach the lists only
        // through onAction.
        searchField.addTextChangedListener(new DelayedTextWatcher(searchField, this));
        // Stays hidden until the toolbar's search item opens it in handleMenuItem.
        searchField.setVisibility(View.GONE);

        // Rows of the people list carry the follow referrer of the list they are in.
        userAdapter = new UserListAdapter(activity, new ArrayList<User>())
        {
            @Override
            public View bindView(View v, User user)
            {
                // The cast relies on the superclass binding rows as FollowUserView; the referrer
                // is re-read from searching on every bind, so rows bound after a mode switch take
                // the new value.
                FollowUserView view = (FollowUserView) super.bindView(v, user);
                view.setFollowTrackingReferrer(searching ? FollowUserRequest.DISCOVER_SCREEN_USER_SEARCH_RESULTS
                    : FollowUserRequest.DISCOVER_SCREEN);
                return view;
            }
        };
        ListView peopleList = new ListView(activity);
        peopleList.setAdapter(userAdapter);
        peopleList.setOnItemClickListener(this);

        hashtagAdapter = new HashtagCheckListAdapter(activity, model.getUser());
        ListView hashtagList = new ListView(activity);
        hashtagList.setDivider(new ColorDrawable(Color.TRANSPARENT));
        hashtagList.setDividerHeight(Styles.dividerHeight);
        hashtagList.setAdapter(hashtagAdapter);

        peopleHeader = createHeader(tools, R.string.suggested_people);
        hashtagsHeader = createHeader(tools, R.string.trending_hashtags);

        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.addView(searchField, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(peopleHeader, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 on both lists splits the space left after the search field and
        // headers equally between them.
        root.addView(peopleList, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(hashtagsHeader, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(hashtagList, Tools.linearParam(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    private TextView createHeader(Tools tools, int titleResId)
    {
        TextView header = Styles.createTextView(titleResId, Styles.headerFont, Color.BLACK, tools);
        header.setPadding(Styles.paddingLarge, Styles.paddingMedium, Styles.paddingLarge, Styles.paddingMedium);
        return header;
    }

    /**
     * The root gets the top spacer, so the lists start below the navigation bar.
     */
    @Override
    protected View getContentView()
    {
        return root;
    }

    @Override
    protected void onDataLoad(Bundle savedInstanceState)
    {
        loadDiscover();
    }

    private void loadDiscover()
    {
        // Cleared before the requests go out, so rows bound from their results use the discover
        // referrer and taps log suggested-user events.
        searching = false;
        peopleHeader.setText(R.string.suggested_people);
        hashtagsHeader.setText(R.string.trending_hashtags);
        Requests.suggestedUserDiscover(usersCallback);
        Requests.discoverHashtags(hashtagsCallback);
    }

    /**
     * The search item opens the search field, or closes it and brings back the discover lists.
     */
    @Override
    public boolean handleMenuItem(MenuItem item)
    {
        // Other items return false so the caller can handle them.
        if (item.getItemId() != R.id.tb_search)
        {
            return false;
        }

        // Visibility is the toggle state; on first use it is GONE because createContentView hides
        // the field.
        if (searchField.getVisibility() != View.VISIBLE)
        {
            searchField.setVisibility(View.VISIBLE);
            searchField.requestFocus();
            AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectSearchBar);
        }
        else
        {
            VictoriousHelper.hideKeyboard(getActivity(), searchField);
            searchField.setVisibility(View.GONE);
            // Clearing the text brings the discover lists back once typing has paused.
            searchField.setText("");
        }
        return true;
    }

    /**
     * Typing has paused: an empty field shows the discover lists, any text the matching people and
     * hashtags.
     */
    @Override
    public void onAction()
    {
        // Trimming makes whitespace-only text count as empty, so it restores the discover lists
        // instead of searching for spaces.
        String text = searchField.getText().toString().trim();
        if (text.isEmpty())
        {
            loadDiscover();
            return;
        }

        // Set before the requests, so results arriving later are bound with the search referrer.
        searching = true;
        peopleHeader.setText(R.string.people);
        hashtagsHeader.setText(R.string.hashtags);
        Requests.userSearch(usersCallback, text);
        // Only the hashtag search drops one leading '#': typing "#cats" sends "#cats" to
        // userSearch and "cats" to searchHashtag, and "##cats" sends "#cats".
        Requests.searchHashtag(hashtagSearchCallback, text.startsWith("#") ? text.substring(1) : text);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Chosen from searching at tap time, matching the mode the rows were bound in.
        AnalyticsTracker.logEvent(searching ? AnalyticsEvent.UserDidSelectDiscoverSearchUser
            : AnalyticsEvent.UserDidSelectSuggestedUser);
        // The people list has no header views, so position indexes userAdapter directly.
        VictoriousHelper.showUserFragment(getFragmentManager(), userAdapter.get(position));
    }
}
