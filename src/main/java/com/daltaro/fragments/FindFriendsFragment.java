/*
 * A three-tab find-friends screen for contacts, Facebook and Twitter, built entirely in code. Each
 * tab frame holds a connect panel and a list that uses that panel as its empty view. A connect
 * click starts an import, and the package-private fields (loadingPanel, the adapters,
 * addAllButton, contactsPanel) let the separate callback classes show results or the empty state.
 * onFragmentCreate must run before createContentView because all the layout code uses activity and
 * tools.
 */
package com.daltaro.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.facebook.AccessToken;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.FindFriendsAdapter;
import com.daltaro.adapter.FriendSearchSource;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.imaging.ContactsReadTask;
import com.daltaro.imaging.FacebookLoginHelper;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Utils;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.List;

public class FindFriendsFragment extends BaseFragment implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {

    private Tools tools;
    private Activity activity;
    private TwitterAuthClient twitterLoginHandler;
    LoadingPanel loadingPanel;
    private TabHost tabHost;
    private FrameLayout tabContent;
    LinearLayout contactsPanel;
    private LinearLayout facebookPanel;
    private LinearLayout twitterPanel;
    /**
     * One adapter per tab. Each is created with null data and filled by its import callback.
     */
    FindFriendsAdapter contactsAdapter, facebookAdapter, twitterAdapter;
    /**
     * Follows every user in the current tab. It stays hidden until a callback or onTabChanged
     * finds data.
     */
    TextView addAllButton;

    private View headerButton;

    // Receives the users matched from the device contacts.
    ApiCallback<List<User>> friendsCallback = new ContactsLoadCallback(this);

    public FindFriendsFragment () {
        setHomeNav(true);
    }

    //region Layout methods

    private ViewGroup createTabIndicator (int iconId, int id) {
        final StateListDrawable background = Styles.createStateDrawable (new ColorDrawable (Styles.normalColor), new ColorDrawable (Styles.accentColor));
        final StateListDrawable icon = Styles.createStateDrawable (new BitmapDrawable (getResources (), Styles.getTintedBitmap (iconId, Styles.iconColor)), new BitmapDrawable (getResources (), Styles.getTintedBitmap (iconId, Styles.accentColor)));

        ImageView iconView = tools.newImage (icon);
        iconView.setPadding (Styles.gap, Styles.padTop, Styles.gap, Styles.padBottom);
        tools.stamp (iconView, android.R.id.icon);

        FrameLayout headerBar = tools.newFrame ();
        headerBar.setBackground (background);
        headerBar.setPadding (0, Styles.padTop, 0, 0);

        LinearLayout tabIndicator = new LinearLayout (activity);
        // The indicator gets the same id as the tab's content frame. This lets followAll and
        // onTabChanged use getCurrentTabView().getId() to find the current frame inside
        // tabContent.
        tabIndicator.setId (id);
        tabIndicator.setBackgroundColor (Styles.backgroundColor);
        tabIndicator.setOrientation (LinearLayout.VERTICAL);
        tabIndicator.setGravity (Gravity.CENTER);
        tabIndicator.setPadding (0, Styles.gap, 0, 0);
        tabIndicator.addView (iconView);
        tabIndicator.addView (headerBar);

        return tabIndicator;
    }

    /**
     * Replaces a tab's empty view with an invite message that offers a share button. The list is
     * found through its tab frame id and android.R.id.list. The old empty view is removed from the
     * frame before the new one is added, so a repeated call swaps out the previous message instead
     * of stacking messages.
     */
    void showEmptyState (int tabId) {
        MessageView messageView = Styles.createMessageView (activity, StyleHelper.getProfileUserIconId(), R.string.no_matches, R.string.msg_no_friends_found);
        messageView.addButton (R.string.invite_your_friends, Resource.getImage (R.drawable.black_border_btn), Color.BLACK, new InviteDialogClickListener(this));

        ListView listView = (ListView)tabContent.findViewById (tabId).findViewById (android.R.id.list);
        ViewGroup parent = (ViewGroup)listView.getParent ();
        // This removes the connect panel on the first call and the previous message on any later
        // call.
        parent.removeView (listView.getEmptyView ());

        listView.setEmptyView (messageView);
        parent.addView (messageView);
    }

    private void addTab (TabHost tabHost, String label, int iconId, int id) {
        ViewGroup indicator = createTabIndicator (iconId, id);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec (label);
        tabSpec.setIndicator (indicator);
        // TabHost looks up the content view with this id inside android.R.id.tabcontent. It must
        // match the id stamped on the frame in createTabContent.
        tabSpec.setContent (id);
        tabHost.addTab (tabSpec);
    }


    private FrameLayout createTabContent () {
        // TabHost.setup() needs the content frame to carry android.R.id.tabcontent.
        tabContent = new FrameLayout (activity);
        tabContent.setId (android.R.id.tabcontent);
        // Frame order and ids match the addTab calls in createContentView.
        tabContent.addView (tools.stamp (createContactsTab (), R.id.contacts));
        tabContent.addView (tools.stamp (createFacebookTab (), R.id.facebook));
        tabContent.addView (tools.stamp (createTwitterTab (), R.id.twitter));
        return tabContent;
    }


    private FrameLayout createContactsTab () {
        contactsPanel = createPanel (Resource.getString (R.string.msg_search_friends_contacts),
                                     Resource.getString (R.string.access_your_contacts),
                                     Resource.getString (R.string.msg_contacts_safe),
                                     new ContactsImportClickListener(this));

        ListView listView = new ListView (activity);
        // android.R.id.list is how followAll, onTabChanged and showEmptyState find this list inside
        // its tab frame.
        listView.setId (android.R.id.list);
        listView.setDividerHeight (0);
        // While the adapter is empty the list shows the connect panel. Once data arrives the panel
        // hides and the list appears.
        listView.setEmptyView (contactsPanel);
        listView.setOnItemClickListener (this);

        contactsAdapter = new FindFriendsAdapter (activity, null, FriendSearchSource.CONTACTS);
        listView.setAdapter (contactsAdapter);
        return tools.newFrame (contactsPanel, listView);
    }


    private FrameLayout createFacebookTab () {
        facebookPanel = createPanel (Resource.getString (R.string.msg_add_friends_x, Resource.getString (R.string.facebook)),
                                     Resource.getString (R.string.connect_to_x, Resource.getString (R.string.facebook)),
                                     Resource.getString (R.string.msg_dont_store_pwd),
                                     new FacebookImportClickListener(this));

        ListView listView = new ListView (activity);
        // The same lookup id as the contacts list, so the shared lookup code works on every tab.
        listView.setId (android.R.id.list);
        listView.setDividerHeight (0);
        listView.setEmptyView (facebookPanel);
        listView.setOnItemClickListener (this);

        facebookAdapter = new FindFriendsAdapter (activity, null, FriendSearchSource.FACEBOOK);
        listView.setAdapter (facebookAdapter);
        return tools.newFrame (facebookPanel, listView);
    }


    private FrameLayout createTwitterTab () {
        // Built like the Facebook panel, with the Twitter name put into the shared caption and
        // button strings.
        twitterPanel = createPanel (Resource.getString (R.string.msg_add_friends_x, Resource.getString (R.string.twitter)),
                                    Resource.getString (R.string.connect_to_x, Resource.getString (R.string.twitter)),
                                    Resource.getString (R.string.msg_dont_store_pwd),
                                    new TwitterImportClickListener(this));

        ListView listView = new ListView (activity);
        listView.setId (android.R.id.list);
        listView.setDividerHeight (0);
        listView.setEmptyView (twitterPanel);
        listView.setOnItemClickListener (this);

        twitterAdapter = new FindFriendsAdapter (activity, null, FriendSearchSource.TWITTER);
        listView.setAdapter (twitterAdapter);
        return tools.newFrame (twitterPanel, listView);
    }


    @Override
    protected View createContentView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab host is built once and then cached. A later view creation returns the same
        // hierarchy, with loaded adapters and any replaced empty views.
        if (tabHost != null)
            return tabHost;

        TopBar topBar = new TopBar (activity, R.string.find_friends);
        topBar.setBackListener (new FindFriendsBackClickListener(this));
        topBar.addTextButton (R.string.invite, new InviteClickListener(this));
        headerButton = topBar.getTextButton ();

        addAllButton = Styles.createTextView (R.string.add_all, Styles.buttonFont, Color.WHITE, tools);
        addAllButton.setBackgroundColor (Styles.accentColor);
        addAllButton.setPadding (Styles.gap, Styles.gap, Styles.padRight, Styles.gap);
        // Although the listener is named RefreshClickListener, it calls followAll on the current
        // tab.
        addAllButton.setOnClickListener (new RefreshClickListener(this));
        addAllButton.setVisibility (View.GONE);

        loadingPanel = new LoadingPanel (getActivity (), android.R.attr.progressBarStyle);
        loadingPanel.setVisibility (View.GONE);

        LinearLayout contentView = new LinearLayout (activity);
        contentView.setGravity (Gravity.FILL);
        contentView.setOrientation (LinearLayout.VERTICAL);
        contentView.setBackgroundColor (Color.WHITE);
        contentView.addView (topBar);
        TabWidget tabWidget = new TabWidget (activity);
        // TabHost.setup() finds the tab bar through android.R.id.tabs.
        tabWidget.setId (android.R.id.tabs);
        contentView.addView (tabWidget, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        contentView.addView (Styles.createDivider (activity), FrameLayout.LayoutParams.MATCH_PARENT, Styles.dividerHeight);
        // A height of 0 with weight 1 gives the tab content all the vertical space left between
        // the tab bar and the add-all button.
        contentView.addView (createTabContent (), Tools.linearParam (FrameLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
        contentView.addView (addAllButton, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        tabHost = new TabHost (activity, null);
        tabHost.setBackgroundColor (Color.GREEN);
        tabHost.setId (android.R.id.tabhost);
        // The loading panel is layered over the whole content in one frame, so it covers the tabs
        // while it is visible.
        tabHost.addView (tools.newFrame (contentView, loadingPanel));
        // setup() must come after the widget and content frame are added, because it looks them up
        // by id. It must also come before any addTab.
        tabHost.setup ();
        tabHost.setOnTabChangedListener (this);
        tabHost.getTabWidget ().setDividerDrawable (null);
        // The listener is set before the tabs are added, so adding the first tab can already call
        // onTabChanged. The getView() check there covers that case.
        addTab (tabHost, "Contacts", R.drawable.phone_contact, R.id.contacts);
        addTab (tabHost, "Facebook", R.drawable.facebook, R.id.facebook);
        addTab (tabHost, "Twitter", R.drawable.twitter, R.id.twitter);

        return this.tabHost;
    }

    /**
     * Builds a connect panel whose children are, in order, a caption, a button that runs the
     * listener, and a footer. ContactsNamesCallback relies on that child order (indexes 0, 1 and
     * 2).
     */
    public LinearLayout createPanel (String caption, String headerText, String instructionText, View.OnClickListener listener) {
        TextView head = Styles.createTextView (caption, Styles.headerFont, Color.BLACK, tools);
        head.setAllCaps (true);
        head.setPadding (Styles.sideSpacing, Styles.edgeSpacing, Styles.sideSpacing, Styles.padRight);

        TextView button = Styles.createTextView (headerText, Styles.buttonFont, Color.WHITE, tools);
        button.setBackgroundColor (Styles.accentColor);
        button.setPadding (Styles.gap, Styles.gap, Styles.padRight, Styles.gap);
        button.setOnClickListener (listener);

        TextView explain = Styles.createTextView (instructionText, Styles.bodyFont, Styles.textColor, tools);
        explain.setPadding (Styles.sidePadding, Styles.gap, Styles.sidePadding, Styles.gap);
        explain.setBackgroundColor (Styles.backgroundColor);

        LinearLayout.LayoutParams params = Tools.linearParam (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins (Styles.sideSpacing, Styles.sideSpacing, Styles.sideSpacing, Styles.edgeSpacing);

        LinearLayout footer = new LinearLayout (activity);
        footer.setGravity (Gravity.BOTTOM);
        // The explanation is a fixed fifth of tools.height(), kept at the bottom by the footer's
        // gravity.
        footer.addView (explain, Tools.linearParam (FrameLayout.LayoutParams.MATCH_PARENT, (int)(0.2 * tools.height ())));

        LinearLayout panelLayout = new LinearLayout (activity);
        panelLayout.setGravity (Gravity.FILL);
        panelLayout.setOrientation (LinearLayout.VERTICAL);
        panelLayout.addView (head, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        panelLayout.addView (button, params);
        // The footer takes the remaining height through weight 1.
        panelLayout.addView (footer, Tools.linearParam (FrameLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));

        return panelLayout;
    }

    //endregion

    //region Lifecycle methods

    @Override
    protected void onFragmentCreate (Bundle savedInstanceState) {
        // Runs before createContentView, which reads both fields.
        this.activity = getActivity ();
        this.tools = new Tools (activity);
    }

    //endregion

    //region Social sharing methods

    public void shareInvite () {
        String appName = Resource.getString (R.string.app_name);
        String googleUrl = Model.getInstance().getInitData().getGooglePlayStoreUrl();
        String appleUrl = Model.getInstance().getInitData().getAppStoreUrl();
        String download;

        if (Utils.isEmpty (appleUrl) && Utils.isEmpty (googleUrl))
            download = Resource.getString (R.string.msg_download_app_x, appName);
        else if (Utils.isEmpty (appleUrl))
            download = Resource.getString (R.string.msg_download_app_x_google, appName, googleUrl);
        else if (Utils.isEmpty (googleUrl))
            download = Resource.getString (R.string.msg_download_app_x_apple, appName, appleUrl);
        else
            download = Resource.getString (R.string.msg_download_app_x_x_x, appName, appleUrl, googleUrl);

        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectInvite);
        VictoriousHelper.shareText (activity, Resource.getString (R.string.join_x, appName), download);
    }


    public void followAll () {
        // The current indicator's id equals its content frame's id (see createTabIndicator), so
        // this finds the list of the tab on screen.
        ListView listView = (ListView)tabContent.findViewById (tabHost.getCurrentTabView ().getId()).findViewById (android.R.id.list);
        FindFriendsAdapter adapter = (FindFriendsAdapter) listView.getAdapter ();
        adapter.followAll ();
    }

    /**
     * Pops the back stack and so closes the fragment.
     */
    public void close () {
        getFragmentManager ().popBackStackImmediate ();
    }

    //endregion

    //region Contacts methods

    public void importContacts () {
        // The loading panel is shown right after the read task starts. ContactsNamesCallback or
        // ContactsLoadCallback hides it again.
        new ContactsReadTask (activity, new ContactsNamesCallback(this)).execute ();
        loadingPanel.setVisibility (View.VISIBLE);
    }


    // region Facebook methods

    public void importFacebookFriends () {
        // With a current token that already has the friends permission, the request goes out at
        // once. Otherwise the listener set below runs the request after login.
        if (AccessToken.getCurrentAccessToken () != null && FacebookLoginHelper.hasFriendsPermission ()) {
            Requests.getFacebookFriends (new FacebookFriendsCallback (this),
                                         AccessToken.getCurrentAccessToken ().getToken ());
        } else {
            // The listener is registered before the permission request, so the login result
            // reaches it.
            FacebookLoginHelper.setListener (new FacebookFriendsLoginListener (this));
            FacebookLoginHelper.requestFriendsPermission(getActivity());
        }
        // Shown in both branches. The Facebook callbacks and the login listener's failure path
        // hide it.
        loadingPanel.setVisibility (View.VISIBLE);
    }
    // endregion

    // region Twitter methods
    public void importTwitterFriends () {
        // Without the Twitter app installed, only a toast is shown and the loading panel stays
        // hidden.
        if (AppToolkit.isPackageInstalled(activity, Resource.getString(R.string.twitter_package))) {
            String token;
            String secretToken;
            UserPreferences preferences = AppToolkit.getInstance().getPreferences();
            // When the account itself is a Twitter account its tokens are used. Otherwise the
            // friends-only token pair is used, which TwitterLoginCallback stores after a separate
            // authorization.
            if (preferences.getAccountType() == ShareTarget.TWITTER) {
                token = preferences.getTwitterToken();
                secretToken = preferences.getSecretToken();
            } else {
                token = preferences.getTwitterFriendsToken();
                secretToken = preferences.getFriendsSecretToken();
            }

            // Both halves must be present. If either is missing, authorization runs again.
            if (token != null && secretToken != null) {
                Requests.getTwitterFriends(new TwitterFriendsCallback(this), token, secretToken);
                loadingPanel.setVisibility(View.VISIBLE);
            } else {
                // The client is kept in a field so onActivityResult can pass the login result back
                // to it. TwitterLoginCallback then continues the import.
                twitterLoginHandler = new TwitterAuthClient();
                twitterLoginHandler.authorize (activity, new TwitterLoginCallback (this, activity));
                loadingPanel.setVisibility (View.VISIBLE);
            }
        } else {
            Toast.makeText(activity, Resource.getString(R.string.msg_twitter_not_installed), Toast.LENGTH_LONG).show();
        }
    }
    // endregion

    //endregion

    //region Activity results, onItemClick and onTabChanged methods

    @Override
    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult (requestCode, resultCode, data);
        // twitterLoginHandler is only assigned when authorize was started in this instance, so a
        // result arriving without it is ignored.
        if (requestCode == ScreenType.TWITTER.requestCode && twitterLoginHandler != null)
            twitterLoginHandler.onActivityResult (requestCode, resultCode, data);
    }


    @Override
    public void onItemClick (AdapterView<?> parent, View view, int position, long id) {
        ListView listView = (ListView)parent;
        FindFriendsAdapter adapter = (FindFriendsAdapter)listView.getAdapter ();
        // Positions that have no user are ignored.
        User user = adapter.getUserAt (position);
        if (user != null) {
            VictoriousHelper.showUserFragment (getFragmentManager (), user);
        }
    }


    @Override
    public void onTabChanged (String tabId) {
        if (getView () != null) {
            // Whenever the selected tab changes, the add-all button is shown only if that tab's
            // adapter holds at least one user.
            ListView listView = (ListView) tabContent.findViewById (tabHost.getCurrentTabView ().getId()).findViewById (android.R.id.list);
            FindFriendsAdapter adapter = (FindFriendsAdapter) listView.getAdapter ();
            if (adapter.getData ().size() > 0)
                addAllButton.setVisibility (View.VISIBLE);
            else
                addAllButton.setVisibility (View.GONE);
        }
    }

    //endregion
}
