/*
 * Shows a user's profile, which is a header with follow counts and follow state above a paged list
 * of that user's sequences, or a login prompt when no user is known. loadUserData starts up to
 * three requests together: follow counts (answered by this fragment), sequences
 * (SequencesListener) and, for another user when a viewer is logged in, a follow check
 * (FollowCheckListener). Each non-null Cancellable field marks a request still pending. The
 * success callbacks, and the follow-count and follow-check failure paths, clear their own field.
 * When they then find the other two fields null, they hide the loading panel and build the
 * content. Model events for sequence deletes and login keep the list and header current.
 */
package com.daltaro.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Config;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.PaginationListener;
import com.daltaro.adapter.HeaderSequenceListAdapter;
import com.daltaro.callback.ActionHandler;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.filters.DimBlurFilter;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Model.Event;
import com.daltaro.model.Model.ModelListener;
import com.daltaro.model.Sequence;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.model.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.view.MessageView;
import com.daltaro.view.ProfileHeaderView;
import com.daltaro.view.ProfileView;
import com.daltaro.view.TopBar;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.view.LoadingPanel;
import com.evlalio.util.Cancellable;
import com.evlalio.util.Utils;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class ProfileFragment extends ImageScrollFragment implements PaginationListener, ApiCallback, ActionHandler, ModelListener {

  /**
   * Each of these three holds a handle only while its request is pending. Null means not started,
   * answered, failed or cleared in onDestroy, and the "other two are null" tests in every callback
   * rely on this.
   */
  Cancellable followCountsRequest;
  Cancellable followCheckRequest;
  Cancellable sequencesRequest;

  /**
   * The profile being shown. It is set from the arguments, from the logged-in model user, or from
   * saved state in onDataLoad, and it stays null when nobody is logged in and no user was passed.
   */
  User user;
  Activity activity;
  private Tools tools;
  private MessageView emptyView;
  private ListView listView;
  private HeaderSequenceListAdapter sequenceAdapter;
  private FrameLayout rootLayout;
  private FrameLayout containerLayout;
  private View profileContent;
  private LinearLayout topBar;
  private UserFollowCounts followCounts;
  /**
   * First page of the user's sequences, set by SequencesListener. The adapter is built over this
   * same list, so removals in onModelChanged show up after notifyDataSetChanged.
   */
  List<Sequence> sequences;
  /**
   * Stays false for the viewer's own profile and for a logged-out viewer, because no follow check
   * is sent then.
   */
  boolean isFollowing;
  /**
   * Set in showProfileContent only when there are sequences and the header is a ProfileHeaderView;
   * onScroll moves the header only while it is true.
   */
  boolean scrollParallax;
  private boolean isOwnProfile;
  private TopBar header;
  /**
   * Built with the fragment, so the sequence request's callback holds only a weak reference back
   * to it.
   */
  private SequencesListener sequencesListener = new SequencesListener(this);
  private ViewGroup listHeader;
  /**
   * Package-private so both listeners can hide it. It is created in createContentView, so the
   * callbacks expect the view to exist when they answer.
   */
  LoadingPanel loadingPanel;
  /**
   * Last top of the header's visible rectangle seen in onScroll, so setY runs only when that value
   * changes.
   */
  private int scrollY = 0;

  /**
   * Puts the user and screen type in the arguments so they outlive re-creation; loadUserData reads
   * the "user" entry from there.
   */
  public static ProfileFragment newInstance(User user) {
    ProfileFragment profileFragment = new ProfileFragment();
    Bundle args = new Bundle();
    args.putSerializable("user", user);
    args.putSerializable("action", ScreenType.PROFILE);
    profileFragment.setArguments(args);
    return profileFragment;
  }

  /**
   * Replaces whatever is in container id and adds a back-stack entry, so back returns to the
   * previous screen.
   */
  public static void show(FragmentManager fragmentManager, int id, User user) {
    ProfileFragment profileFragment = newInstance(user);
    fragmentManager.beginTransaction().replace(id, profileFragment).addToBackStack(null).commit();
  }

  /**
   * Decides whose profile this is and whether it is the viewer's own, then starts the loading
   * requests. With no user from any source, it only builds the login prompt and sends nothing.
   */
  private void loadUserData() {
    Bundle bundle = getArguments();

    // The field, the logged-in model user and the argument user are all absent, so only the prompt
    // is built. createContentView later hides the spinner because no request will answer.
    if (user == null && model.getUser() == null && (bundle == null || bundle.getSerializable("user") == null)) {
      emptyView = createEmptyView();
      isOwnProfile = true;
    } else {
      if (user == null) {
        // A user passed in the arguments is treated as someone else's profile, and the follow
        // check starts only for a logged-in viewer.
        if (bundle != null && bundle.getSerializable("user") != null) {

          isOwnProfile = false;
          user = (User) bundle.getSerializable("user");

          if (Model.getInstance().isLoggedIn()) {
            followCheckRequest = Requests.followUserCheck(new FollowCheckListener(this), user.getId());
          }
        } else {
          user = model.getUser();

          isOwnProfile = true;
        }
      } else {
        // A user restored in onDataLoad or taken from the model on login is compared with the
        // logged-in user to choose the own-profile case.
        if (user.equals(model.getUser())) {
          isOwnProfile = true;
        } else {
          isOwnProfile = false;
          if (Model.getInstance().isLoggedIn()) {
            followCheckRequest = Requests.followUserCheck(new FollowCheckListener(this), user.getId());
          }
        }
      }

      // Counts come back to this fragment through onSuccess/setFollowCounts, and page 1 of the
      // sequences goes to SequencesListener.
      if (user != null) {
        followCountsRequest = Requests.getFollowCounts(this, user.getId());
        sequencesRequest = Requests.getSequenceByUser(sequencesListener, user.getId(), 1);
      }
    }
  }

  /**
   * Reuses a FindFriendsFragment already in the chat slot if one is there, otherwise makes a new
   * one, then shows it in the main container with a back-stack entry.
   */
  final void showChat() {
    FragmentManager fragmentManager = getFragmentManager();
    Fragment chatFragment = fragmentManager.findFragmentById(R.id.chat);
    FindFriendsFragment findFriendsFragment = (chatFragment instanceof FindFriendsFragment) ? (FindFriendsFragment) chatFragment : new FindFriendsFragment();

    fragmentManager.beginTransaction()
            .replace(R.id.fragment_container, findFriendsFragment)
            .addToBackStack(null)
            .commit();
  }

  /**
   * Inflates the layout and adds a top bar for a profile reached from the arguments. It then adds
   * the loading panel and either shows already-loaded data, starts loading if nothing is pending,
   * or overlays the login prompt.
   */
  @Override
  protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootLayout = (FrameLayout) inflater.inflate(R.layout.layout_profile, container, false);
    CoordinatorLayout coordinatorLayout = (CoordinatorLayout) rootLayout.findViewById(R.id.coordinator_layout);
    containerLayout = (FrameLayout) rootLayout.findViewById(R.id.framelayout_container);

    listView = (ListView) rootLayout.findViewById(R.id.list_view);
    topBar = (LinearLayout) rootLayout.findViewById(R.id.topbar);
    final UserLogin loginUser = Model.getInstance().getUser();
    listHeader = (ViewGroup) inflater.inflate(R.layout.profile_container, listView, false);

    // True when the shown user equals the logged-in one, or when both are null; it picks the title
    // and which icon button the top bar gets.
    boolean own = (loginUser == null && user == null) || user.equals(loginUser);

    // The top bar with its back button is added only when isOwnProfile is false. There, own still
    // chooses the "me" title and the find-friends button over the compose-message one.
    if (!isOwnProfile) {
      final String title = own ? Resource.getString(R.string.me) : user.getName();
      header = new TopBar(activity, title);
      header.setBackListener(new OnClickListener() {
        @Override
        public void onClick(final View v) {
          getFragmentManager().popBackStackImmediate();
        }
      });
      if (own) {
        ImageView findFriendButton = header.addIconButton(new OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!Model.getInstance().isLoggedIn()) {
              VictoriousHelper.showLoginDialog(activity.getFragmentManager(), R.string.msg_register_user);
            }
            else {
              showChat();
              AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectFindFriends);
            }
          }
        });
        StyleHelper.setFindFriendsIcon(findFriendButton);
      } else {
        ImageView composeMessageButton = header.addIconButton(new OnClickListener() {
          @Override
          public void onClick(final View v) {
            if (!Model.getInstance().isLoggedIn()) {
              VictoriousHelper.showLoginDialogWithTracking(activity.getFragmentManager(), R.string.msg_register_inbox, TrackingRequest.Origin.COMPOSE);
            }
            else {
              InboxFragmentFactory.show(getActivity(), InboxFragmentFactory.messageForUser(user));
            }
          }
        });
        StyleHelper.setComposeMessageIcon(composeMessageButton);
      }
      topBar.addView(header, 0, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      setHomeNav(true);
    }

    // The panel sits on top of the root layout and stays visible until a callback or the branches
    // below hide it.
    loadingPanel = new LoadingPanel(getActivity(), android.R.attr.progressBarStyle);
    rootLayout.addView(loadingPanel);
    loadingPanel.setGravity(Gravity.CENTER);

    // Both results are already held, because the fragment's view is being created again, so the
    // content is shown at once without new requests.
    if (sequences != null && followCounts != null) {
      loadingPanel.setVisibility(View.GONE);
      showProfileContent();
    } else {
      // Loading starts only when no request is pending, so a view rebuilt mid-load does not send
      // duplicates on top of those started in onFragmentCreate.
      if (followCountsRequest == null && followCheckRequest == null && sequencesRequest == null) {
        loadUserData();
      }
    }
    // For a logged-out own profile, the prompt built in loadUserData covers the coordinator
    // layout, and the spinner is hidden since nothing was requested.
    if (own && model.getUser() == null) {
      coordinatorLayout.addView(emptyView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
      loadingPanel.setVisibility(View.GONE);
    }
    return rootLayout;
  }

  /**
   * Reloads page 1 straight into the adapter rather than through SequencesListener, so the
   * fragment's pending-request fields are left alone.
   */
  @Override
  public void onRefresh() {
    Requests.getSequenceByUser(sequenceAdapter, user.getId(), 1);
  }

  /**
   * Dims and blurs the bitmap with DimBlurFilter and sets it as the root background. If the
   * fragment is already gone, getResources throws IllegalStateException, and the background is
   * then skipped and only logged.
   */
  public void setBlurredBackground(Bitmap bitMap) {
    DimBlurFilter dimmerAndBlurEffect = new DimBlurFilter("");
    try {
      rootLayout.setBackground(new BitmapDrawable(getResources(), dimmerAndBlurEffect.filter(bitMap, null)));
    } catch (IllegalStateException illegalStateException) {
      DebugLog.error("Victorious:ProfileFragment", "IllegalStateException happened in ProfileFragment. The try-catch exception happens when the ProfileFragment is destroyed before the background is set");
    }
  }

  /**
   * Does nothing until the model has init data. Otherwise it caches the activity and tools, starts
   * loading, and listens for sequence deletes until onDestroy removes that listener.
   */
  @Override
  protected void onFragmentCreate(Bundle savedInstanceState) {
    if (model.getInitData() != null) {
      activity = this.getActivity();
      tools = new Tools(activity);

      loadUserData();

      Model.getInstance().addListener(this, Model.Event.SEQUENCE_DELETE);
    }
  }

  /**
   * Ignored unless the counts request is still pending, so an answer after onDestroy does nothing.
   * When the other two requests are done, the first result builds the content, and a later refetch
   * from perform only updates the counts in the existing header.
   */
  public void setFollowCounts(UserFollowCounts result) {
    if (followCountsRequest != null) {
      followCountsRequest = null;
      followCounts = result;

      if (followCheckRequest == null && sequencesRequest == null) {
        loadingPanel.setVisibility(View.GONE);
        if (profileContent == null) {
          showProfileContent();
        } else {
          ((ProfileView) profileContent).setFollowCounts(result);
        }
      }
    }
  }

  /**
   * Restores the user saved by onSaveInstanceState when none was set some other way.
   */
  @Override
  protected void onDataLoad(Bundle state) {
    if (user == null && state != null) {
      user = (User) state.getSerializable("user");
    }
  }

  /**
   * Page results go straight to the adapter, which appends them without touching the fragment's
   * pending fields.
   */
  @Override
  public void onPageSelected(int page) {
    Requests.getSequenceByUser(sequenceAdapter, user.getId(), page);
  }

  /**
   * Refetches follow counts once the content exists, and skips if a counts request is already
   * pending. Because the other requests have finished by then, the answer takes setFollowCounts'
   * update branch.
   */
  @Override
  public void perform() {
    if (profileContent != null && followCountsRequest == null && user != null) {
      followCountsRequest = Requests.getFollowCounts(this, user.getId());
    }
  }

  /**
   * True opens the following list and false the followers list. setRequest hands this fragment
   * over as the ActionHandler, whose perform refetches the counts.
   */
  public void showFollowList(boolean is_following_list) {
    FollowListFragment followListFragment = FollowListFragment.newInstance(user, is_following_list);
    followListFragment.setRequest(this);
    getFragmentManager().beginTransaction()
            .replace(R.id.fragment_container, followListFragment)
            .addToBackStack(null)
            .commit();
  }

  public void setBackgroundFromResource(int id) {
    setBlurredBackground(Resource.getBitmap(id));
  }

  /**
   * Builds the header from the current user, counts and follow flag. With no sequences, the header
   * alone goes into the root layout; otherwise it becomes the list's header and the list gets an
   * adapter for paging, pull-to-refresh and scrolling.
   */
  @SuppressLint("NewApi")
  public void showProfileContent() {
    profileContent = NavigationConfig.createProfileHeader(activity, user, followCounts, this, isFollowing);
    // With no sequences, the header is placed at full screen width and pushed down by the top
    // bar's height when a top bar exists.
    if (Utils.isEmpty(sequences)) {
      FrameLayout.LayoutParams topSpacerParams = new FrameLayout.LayoutParams(tools.width(), LayoutParams.WRAP_CONTENT);
      if (header != null) {
        topSpacerParams.setMargins(0, header.getHeight(), 0, 0);
      }
      rootLayout.addView(profileContent, topSpacerParams);
    } else {
      SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) rootLayout.findViewById(R.id.swipe_layout);

      if (!isOwnProfile) {
        Styles.styleRefreshLayout(swipeLayout);
      }

      if (profileContent instanceof ProfileHeaderView) {
        scrollParallax = true;
      }

      listView.setDividerHeight(0);
      listHeader.addView(profileContent);
      // Passing false for isSelectable keeps the header row from being clicked like a sequence
      // item.
      listView.addHeaderView(listHeader, null, false);

      containerLayout.setVisibility(View.GONE);

      sequenceAdapter = new HeaderSequenceListAdapter(activity, listView, swipeLayout, sequences);

      // A full first page tells the adapter that more pages may exist. If pageSize were 20, then
      // 20 items keep paging on, while 12 items end it.
      sequenceAdapter.finishLoading(sequences.size() >= Config.pageSize);

      listView.setAdapter(sequenceAdapter);

      sequenceAdapter.setPaginationListener(this);

      // A ListView holds one scroll listener, so the composite forwards each event to the adapter
      // for paging and to this fragment for the parallax.
      CompositeScrollListener cs = new CompositeScrollListener();
      cs.addListener(sequenceAdapter);
      cs.addListener(this);
      listView.setOnScrollListener(cs);
    }
  }

  /**
   * Builds the login prompt with an upper-cased title in the default locale and an accent-coloured
   * login button handled by LoginClickListener.
   */
  public MessageView createEmptyView() {
    MessageView messageView = Styles.createMessageView(activity, StyleHelper.getUserIconId(), Resource.getString(R.string.msg_nothing_yet).toUpperCase(Locale.getDefault()), Resource.getString(R.string.msg_register_now));
    messageView.addButton(R.string.login, new ColorDrawable(Styles.accentColor), Color.WHITE, new LoginClickListener(this));
    messageView.setBackgroundColor(Resource.getColor(R.color.tdl_icon_bg));
    ((TextView) messageView.findViewById(R.id.title)).setPadding(Styles.padding, 0, Styles.padding, 0);
    return messageView;
  }

  /**
   * False asks showFollowList for the followers list.
   */
  public void onFollowersClicked() {
    AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectProfileFollowers);
    showFollowList(false);
  }

  /**
   * True asks showFollowList for the following list.
   */
  public void onFollowingClicked() {
    AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectProfileFollowing);
    showFollowList(true);
  }

  /**
   * Clearing the fields makes any late callback, which checks its field first, do nothing. The
   * listeners' weak references also cover a fragment that has already been collected.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    followCheckRequest = null;
    followCountsRequest = null;
    sequencesRequest = null;

    Model.getInstance().removeListener(this, Model.Event.SEQUENCE_DELETE);
  }

  /**
   * A failed counts request is treated as finished with the counts unchanged, so the content can
   * still be built if it was the last pending request. A failure with no counts request pending is
   * only logged.
   */
  @Override
  public void onFailure(ServiceException exception) {
    if (followCountsRequest != null) {
      followCountsRequest = null;
      if (followCheckRequest == null && sequencesRequest == null) {
        loadingPanel.setVisibility(View.GONE);
        if (profileContent == null) {
          showProfileContent();
        }
      }
    }
    VictoriousHelper.logRequestError(exception);
  }

  @Override
  public void onFailure(Throwable exception) {
    onFailure((ServiceException) exception);
  }

  /**
   * Deletes remove the matching sequence from the list. Login or account update either replaces
   * the login prompt with a full load, or refreshes the existing header and list.
   */
  @Override
  public void onModelChanged(Model model, Event event, Object value) {
    switch (event) {
      case SEQUENCE_DELETE:
        if (sequences != null) {
          Iterator<Sequence> it = sequences.iterator();
          while (it.hasNext()) {
            // value is the deleted sequence's id, and only the first match is removed before the
            // loop stops.
            if (it.next().getId().equals(value)) {
              it.remove();
              sequenceAdapter.notifyDataSetChanged();
              break;
            }
          }
        }
        break;
      case LOGIN:
      case ACCOUNT_UPDATE:
        // The prompt is still showing, so the viewer has just logged in. The prompt is removed,
        // the user is taken from the model, and a full load starts with the spinner shown.
        if (emptyView != null) {
          ViewGroup emptyParent = (ViewGroup) emptyView.getParent();
          if (emptyParent != null) {
            emptyParent.removeView(emptyView);
          }
          emptyView = null;

          user = model.getUser();

          loadingPanel.setVisibility(View.VISIBLE);

          loadUserData();
        } else {
          // Content already exists, so the header re-reads the user and the adapter reloads its
          // data.
          if (profileContent != null) {
            ((ProfileView) profileContent).refreshUser();
            if (sequenceAdapter != null) {
              sequenceAdapter.onRefresh();
            }
          }
        }
        break;
    }
  }

  @Override
  public void onModelFailure(Model model, Event event, Throwable error) {
    VictoriousHelper.logRequestError(error);
  }

  /**
   * Login events are heard only between onResume and onPause, unlike deletes, which are heard from
   * create to destroy.
   */
  @Override
  public void onPause() {
    super.onPause();

    Model.getInstance().removeListener(this, Model.Event.LOGIN);
  }

  @Override
  public void onResume() {
    super.onResume();

    Model.getInstance().addListener(this, Model.Event.LOGIN);
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putSerializable("user", user);
  }

  @Override
  public void onSuccess(Object result) {
    setFollowCounts((UserFollowCounts) result);
  }

  @Override
  public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    // Parallax: the header moves at half the scroll speed
    if (scrollParallax) {
      // The visible rect's top is how much of the header has scrolled off. If 200 px are hidden,
      // setY(100) is applied, and 201 px gives 100.5.
      Rect rect = new Rect();
      profileContent.getLocalVisibleRect(rect);
      if (scrollY != rect.top) {
        scrollY = rect.top;
        profileContent.setY((float) (rect.top / 2.0));
      }
    }
  }
}
