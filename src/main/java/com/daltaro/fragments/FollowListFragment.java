/*
 * Builds a profile screen listing either the accounts a user follows or the user's followers,
 * chosen by the "follow" argument. In following mode the list sits in a TabHost whose second tab,
 * hashtags the user follows, is added only when the viewed user is the logged-in user. In
 * followers mode the same list is shown alone. onFragmentCreate must run before the view builders,
 * since they all use the activity and tools it stores. The follower list loads through
 * FollowersCallback and the hashtag list through the shared HashtagsCallback, and both reach back
 * into this fragment's adapters and empty views.
 */
package com.daltaro.fragments;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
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
import android.widget.ViewFlipper;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.adapter.HashtagCheckListAdapter;
import com.daltaro.adapter.FollowListAdapter;
import com.daltaro.callback.ActionHandler;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;

public class FollowListFragment extends BaseFragment
    implements AdapterView.OnItemClickListener, TabHost.OnTabChangeListener {
  private TabHost tabHost;
  /**
   * Created by createFollowersView; FollowersCallback reads it to detach itself, and onItemClick
   * maps row positions through it.
   */
  FollowListAdapter followAdapter;
  /**
   * Created only for the logged-in user's own profile; HashtagsCallback fills it.
   */
  HashtagCheckListAdapter hashtagAdapter;
  /**
   * Starts in its loading state; FollowersCallback switches it to its message once a load returns
   * empty or fails.
   */
  MessageView emptyView;
  private Activity activity;
  private User user;
  /**
   * True lists the accounts the user follows, inside tabs; false lists the user's followers with
   * no tabs. readArguments overwrites this default whenever arguments exist.
   */
  private boolean follow = true;
  /**
   * Run once from onDestroy if set.
   */
  private ActionHandler request;
  private Tools tools;

  /**
   * One instance lives as long as the fragment, so each reload can cancel the request that the
   * previous one started.
   */
  private final HashtagsCallback hashtagsCallback = new HashtagsCallback(this);

  /**
   * The user and mode go into the argument bundle, which readArguments reads back in
   * onFragmentCreate.
   */
  public static FollowListFragment newInstance(User user, boolean follow) {
    FollowListFragment followList = new FollowListFragment();
    Bundle args = new Bundle();
    args.putBoolean("follow", follow);
    args.putSerializable("user", user);
    args.putSerializable("action", ScreenType.PROFILE);
    followList.setArguments(args);

    return followList;
  }

  public FollowListFragment() {
    super();
    setHomeNav(true);
  }

  MessageView hashtagEmptyView;

  /**
   * Tints the tab icon with the selector color for the selected state, or for the empty (default)
   * state otherwise; white is used when the list has no color for that state.
   */
  private void setTabIcon(int index, int drawableResId, boolean selected) {
    int color;
    if (selected) {
      color = StyleHelper.getSelectorColorStateList()
          .getColorForState(new int[] { android.R.attr.state_selected }, Color.WHITE);
    } else {
      color = StyleHelper.getSelectorColorStateList().getColorForState(new int[] {}, Color.WHITE);
    }
    ImageView iv = (ImageView) tabHost.getTabWidget().getChildTabViewAt(index).findViewById(android.R.id.icon);
    Drawable image = Resource.getImage(drawableResId);
    image.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
    iv.setImageDrawable(image);
  }

  /**
   * contentId must name a view inside the tabcontent frame, so createTabContent gives the people
   * and hashtags views those ids before any tab is added. The icon starts tinted with the
   * background color until setTabIcon recolors it.
   */
  private void addTab(String tag, int contentId, int icon) {
    TabHost.TabSpec tab = tabHost.newTabSpec(tag);
    Drawable img = Resource.getImage(icon);
    img.setColorFilter(StyleHelper.getBackgroundColor(), PorterDuff.Mode.MULTIPLY);
    tab.setIndicator(null, img);
    tab.setContent(contentId);
    tabHost.addTab(tab);
  }

  /**
   * Attaches a FollowersCallback before loadMore so the first reply can update the empty view.
   * Once the adapter holds any user this does nothing, so switching tabs again does not reload.
   */
  private void loadFollowersIfEmpty() {
    if (followAdapter.isEmpty()) {
      followAdapter.setCallback(new FollowersCallback(this));
      followAdapter.loadMore();
    }
  }

  /**
   * Picks one of four strings: own profile or someone else's, crossed with following or followers.
   * For example, viewing one's own followers (follow false) gives no_followers_header_user.
   */
  private int getEmptyHeader() {
    int id;
    if (user.equals(Model.getInstance().getUser())) {
      id = follow ? R.string.not_following_anyone_header_user : R.string.no_followers_header_user;
    } else {
      id = follow ? R.string.not_following_anyone_header : R.string.no_followers_header;
    }

    return id;
  }

  /**
   * Uses the same four-way choice as getEmptyHeader, so header and detail always match.
   */
  private int getEmptyDetail() {
    int id;
    if (user.equals(Model.getInstance().getUser())) {
      id = follow ? R.string.not_following_anyone_detail_user : R.string.no_followers_detail_user;
    } else {
      id = follow ? R.string.not_following_anyone_detail : R.string.no_followers_detail;
    }

    return id;
  }

  /**
   * The empty view goes to setEmptyView, so the ListView hides it while the adapter has rows and
   * shows it, first as a spinner, while it has none. The adapter also serves as the scroll
   * listener.
   */
  private FrameLayout createFollowersView() {
    emptyView = Styles.createMessageView(activity, StyleHelper.getProfileUserIconId(),
        getEmptyHeader(), getEmptyDetail());
    emptyView.showLoading();

    ListView list = new ListView(activity);
    list.setDividerHeight(0);
    list.setEmptyView(emptyView);
    list.setOnItemClickListener(this);

    followAdapter = new FollowListAdapter(activity, user, null, follow, "followers");
    list.setAdapter(followAdapter);
    list.setOnScrollListener(followAdapter);

    return tools.newFrame(emptyView, list);
  }

  /**
   * Both children must exist, with the ids android.R.id.tabs and android.R.id.tabcontent, before
   * tabHost.setup(), which looks them up by those ids; tabs can only be added after setup.
   */
  private View createPeopleTab() {
    LinearLayout layout = new LinearLayout(activity);
    layout.setGravity(Gravity.FILL);
    layout.setOrientation(LinearLayout.VERTICAL);

    layout.addView(createTabWidget(), MATCH_PARENT, WRAP_CONTENT);
    layout.addView(createTabContent(),
        Tools.linearParam(MATCH_PARENT, 0, 1f));

    tabHost = new TabHost(activity, null);
    tabHost.setId(android.R.id.tabhost);
    tabHost.addView(layout);

    // init tabHost
    tabHost.setup();
    tabHost.setOnTabChangedListener(this);

    // add tabs
    addTab("people", R.id.people, R.drawable.user_following_icon);
    tabHost.getTabWidget().getChildTabViewAt(0).setBackground(StyleHelper.getSelectorDrawable());
    // Show the hashtags tab only if the profile belongs to the
    // user
    if (model.isLoggedIn() && model.getUser().equals(user)) {
      addTab("hashtags", R.id.hashtags, R.drawable.hashtag_following_header);
      tabHost.getTabWidget().getChildTabViewAt(1).setBackground(StyleHelper.getSelectorDrawable());
    }
    // Called directly so the people icon gets its selected tint and the follower load starts for
    // the tab shown first.
    onTabChanged("people");
    return tabHost;
  }

  /**
   * Followers mode needs no TabHost but reuses the same list view, wrapped in a frame.
   */
  private View createFollowersLayout() {
    LinearLayout layout = new LinearLayout(activity);
    layout.setGravity(Gravity.FILL);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.addView(createFollowersContent(),
        Tools.linearParam(MATCH_PARENT, 0, 1f));
    return layout;
  }

  /**
   * Creates the content pane for the tab
   */
  private FrameLayout createTabContent() {
    FrameLayout frame = new FrameLayout(activity);
    frame.setId(android.R.id.tabcontent);

    frame.addView(tools.stamp(createFollowersView(), R.id.people));
    // only create the hashtags content if user is
    // looking at their
    // profile
    if (model.isLoggedIn() && model.getUser().equals(user)) {
      frame.addView(tools.stamp(createHashtagsView(), R.id.hashtags));
    }
    return frame;
  }

  private FrameLayout createFollowersContent() {
    FrameLayout frame = new FrameLayout(activity);
    frame.setId(android.R.id.tabcontent);

    frame.addView(tools.stamp(createFollowersView(), R.id.people));
    return frame;
  }

  /**
   * Dividers are transparent, so Styles.dividerHeight only adds spacing between rows. Unlike the
   * people list, this list gets no item click listener.
   */
  private FrameLayout createHashtagsView() {
    hashtagEmptyView = Styles.createMessageView(activity, R.drawable.hashtag_large, R.string.msg_no_following_hashtags,
        R.string.msg_no_following_hashtags_details);
    hashtagEmptyView.showLoading();

    ListView list = new ListView(activity);
    list.setSelector(new ColorDrawable(Color.TRANSPARENT));
    list.setDivider(new ColorDrawable(Color.TRANSPARENT));
    list.setDividerHeight(Styles.dividerHeight);
    list.setEmptyView(hashtagEmptyView);
    list.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
    list.setPadding(0, Styles.LIST_TOP_PADDING, 0, 0);

    hashtagAdapter = new HashtagCheckListAdapter(activity, user);

    list.setAdapter(hashtagAdapter);

    return tools.newFrame(list, hashtagEmptyView);

  }

  /**
   * Create the widget for the tab
   */
  private TabWidget createTabWidget() {
    TabWidget widget = new TabWidget(activity);

    widget.setId(android.R.id.tabs);
    widget.setOrientation(TabWidget.HORIZONTAL);
    widget.setGravity(Gravity.FILL);
    widget.setDividerDrawable(new ColorDrawable(Color.WHITE));

    return widget;
  }

  private View createPlaceholder() {
    return new View(activity);
  }

  /**
   * A missing user falls back to the logged-in user. Bundle.getBoolean returns false for a missing
   * key, so arguments without "follow" switch to followers mode.
   */
  private void readArguments() {
    Bundle args = getArguments();
    if (args != null) {
      user = (User) args.getSerializable("user");
      user = (null == user) ? model.getUser() : user;
      follow = args.getBoolean("follow");
    }
  }

  /**
   * Flipper child 0 is a blank placeholder and child 1 the real content, which is shown at once.
   * For following, loading starts through onTabChanged. For followers, it starts through loadFollowersIfEmpty.
   */
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    int titleResId = follow ? R.string.following : R.string.followers;
    TopBar topBar = new TopBar(activity, Resource.getString(titleResId));
    topBar.setBackListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        close();
      }
    });

    LinearLayout layout = new LinearLayout(activity);
    layout.setGravity(Gravity.FILL);
    layout.setOrientation(LinearLayout.VERTICAL);
    layout.setBackgroundColor(Color.WHITE);

    layout.addView(topBar);
    final ViewFlipper flipper = new ViewFlipper(activity);
    flipper.addView(createPlaceholder());
    // Following mode loads through the onTabChanged call inside createPeopleTab; followers mode
    // has no tabs, so it loads here.
    if (follow) {
      flipper.addView(createPeopleTab());
    } else {
      flipper.addView(createFollowersLayout());
      loadFollowersIfEmpty();
    }
    layout.addView(flipper, Tools.linearParam(MATCH_PARENT, 0, 1f));

    flipper.setDisplayedChild(1);

    layout.setClickable(true);// eat all clicks on tiles below

    return layout;
  }

  public void close() {
    // Pops synchronously, so the fragment is off the back stack when this returns.
    getFragmentManager().popBackStackImmediate();
  }

  @Override
  protected void onFragmentCreate(Bundle savedInstanceState) {
    // activity and tools are stored here for every view builder, and readArguments fixes user and
    // follow before createContentView reads them.
    activity = getActivity();
    tools = Tools.createNoIdInstance(activity);
    readArguments();
  }

  public void setRequest(ActionHandler handler) {
    request = handler;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The handler runs after the fragment's own teardown, once each time the fragment is
    // destroyed.
    if (request != null) {
      request.perform();
    }
  }

  // followAdapter
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Only the people list registers this listener, so position always indexes followAdapter. The
    // local user shadows the field and holds the tapped row's user.
    User user = followAdapter.get(position);
    ProfileFragment.show(getFragmentManager(),  R.id.fragment_container, user);
  }

  /**
   * Both tab icons are redrawn on every change. "people" calls loadFollowersIfEmpty, which does nothing once
   * loaded. "hashtags" reloads on every selection.
   */
  @Override
  public void onTabChanged(String tabId) {
    if ("people".equals(tabId)) {
      setTabIcon(0, R.drawable.user_following_icon, true);
      loadFollowersIfEmpty();
      // tabs may not have been created yet so check here
      if (tabHost.getTabWidget().getTabCount() > 1) {
        setTabIcon(1, R.drawable.hashtag_following_header, false); // deactivate
        // hashtags
        // tab
      }
    } else if ("hashtags".equals(tabId)) {
      // Each selection of the hashtags tab starts a fresh request; HashtagsCallback cancels any
      // request still pending.
      hashtagsCallback.loadHashtags();
      setTabIcon(0, R.drawable.user_following_icon, false);
      setTabIcon(1, R.drawable.hashtag_following_header, true); // activate
      // hashtags tab
    }
  }
}
