/*
 * Singleton that holds the app's shared state: init data, device preferences, the current login,
 * the current page, streams cached by id and screens cached by page name. Requests go out through
 * Requests with small callback objects. These write into the package-visible fields and call
 * notifyChange or notifyError, which invoke each matching listener in turn inside that call.
 * Listeners register for one Event type, or with a null type to get every event. Most state exists
 * only after loadInit and a login succeed, so getters can return null before then.
 */
package com.daltaro.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.facebook.login.LoginManager;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ShareTarget;
import com.daltaro.imaging.CachedImageOptions;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.imaging.DebugLog;
import com.daltaro.net.DevicePreferencesRequest;
import com.daltaro.net.Requests;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.thirdparty.billing.BillingHelper;
import com.daltaro.thirdparty.billing.BillingResult;
import com.daltaro.thirdparty.billing.BillingSetupListener;
import com.daltaro.thirdparty.billing.Inventory;
import com.daltaro.thirdparty.billing.InventoryListener;
import com.evlalio.util.Cancellable;
import com.evlalio.util.TypedEventDispatcher;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The Model provides an observable interface over the app services and should be
 * thought of as the <strong>M</strong> (model) in an MVC architecture in which the
 * application logic resides in Activities, Fragments and other UI classes.
 */

public final class Model extends TypedEventDispatcher<Model.ModelListener, Model.Event> implements Stream.StreamListener {

	/**
	 * Application session id. Unique per application run until reset.
	 */
	private static UUID sSessionId = UUID.randomUUID();


    /**
     * Log tag shared by the model's debug output.
     */
    private static final String TAG = "Acme:Model";

    /**
	 * The model adheres to the singleton design pattern.
	 */
	private static final Model sInstance = new Model();

	/**
	 * Written by InitCallback on success; null until init has loaded, and many methods here assume
	 * it is set.
	 */
	InitData mInitData;

	/**
	 * Written by DevicePreferencesCallback; null until loaded, and changed in place by
	 * updatePreference.
	 */
	DevicePreferences mDevicePreferences;

	/**
	 * Current login; null after logout, and its token decides isLoggedIn.
	 */
	private UserLogin mUserLogin;

	private ScreenType mCurrentPage;

	/**
	 * Streams are added by loadStream and never removed, so one id always maps to the same Stream
	 * object.
	 */
	private final Map<String, Stream> mStreams;

	private final Map<String, Screen> mScreens;

	/**
	 * Set by InitCallback so the first-install ping and purchase restore run at most once per
	 * model instance.
	 */
	boolean mSentInstallPing;

	/** Private constructor for the singleton pattern. */
	private Model() {
		// The listener class is passed to the dispatcher, which keeps the registered ModelListener
		// instances.
		super(ModelListener.class);
        DebugLog.debug(TAG, "Creating instance of Model!");

		mStreams = new HashMap<String, Stream>();
		mScreens = new ArrayMap<>();
		mSentInstallPing = false;
	}

	/**
	 * Cache the menu icons.
	 */
	final void cacheMenuIcons() {
		// Loads the image URL that Styles.getImageUrl picks for each top-menu icon into the
		// loader's cache with no listener; items with a null or empty image set are skipped.
		final ImageLoader imageLoader = CachedImageOptions.getInstance();

		final List<Menu.MenuItem> menuItems = NavigationConfig.getTopMenu().getMenuItems();
		for (int i = 0; i < menuItems.size(); i++) {
			final List<TemplateImage> icons = menuItems.get(i).getIcon().getImageSet();
			if (icons != null && !icons.isEmpty()) {
				imageLoader.loadImage(Styles.getImageUrl(icons), (ImageLoadingListener) null);
			}
		}
	}

	/**
	 * Cache the vote icons so they are ready for use in the action bar and various overlays.
	 *
	 * @param initData InitData to grab the images from.
	 */
	final void cacheVoteIcons(final InitData initData) {
		// Vote icons and vote images go through the circular image options, so they are cached in
		// that form.
		final ImageLoader imageLoader = CircularImageOptions.getInstance();

		for (int i = 0; i < initData.getVoteTypes().size(); i++) {
			imageLoader.loadImage(initData.getVoteTypes().get(i).getIcon().getImageUrl(), (ImageLoadingListener) null);
		}

		for (int i = 0; i < initData.getVoteTypes().size(); i++) {
			for (int j = 0; j < initData.getVoteTypes().get(i).getImages().size(); j++) {
				imageLoader.loadImage(initData.getVoteTypes().get(i).getImages().get(j), (ImageLoadingListener) null);
			}
		}
	}

	/**
	 * Query Google Play for the paid vote types and remove the ones it does not
	 * report from the list of vote types.
	 */
	final void checkRemoteInventory() {
        // Requires init data; this list is the one entries are later removed from.
        final List<VoteType> voteTypes = getInitData().getVoteTypes();

        // Only query for the paid vote types that are not already purchased
        final Set<String> purchases = AppToolkit.getInstance().getPreferences().getPurchases();
        final List<String> listForQuery = new ArrayList<>();

        for (int i = 0; i < voteTypes.size(); i++) {
            final VoteType type = voteTypes.get(i);

            // Example: paid A not yet bought, paid B already in the stored purchases, free C; only
            // A's product id is queried.
            if (type.isPaid() && !purchases.contains(type.getGooglePlayProductId())) {
                listForQuery.add(type.getGooglePlayProductId());
            }
        }

		final Context context = AppToolkit.getInstance().getContext();
		// A new BillingHelper is created on every call, built from the app's Play key resource.
		final BillingHelper billingHelper = new BillingHelper(context, context.getResources().getString(R.string.google_play_key));

		final InventoryListener inventoryListener = new InventoryListener() {
			@Override
			public void onQueryInventoryFinished(final BillingResult result, final Inventory inventory) {
				final List<String> owned = new ArrayList<>();

				// If the query fails or returns no inventory, every queried id is marked for
				// removal, so all paid vote types not yet bought are dropped.
				if (result.isFailure() || inventory == null) {
					DebugLog.debug(TAG, "result is failed or inventory is null");
					owned.addAll(listForQuery);
				} else {
					for (int i = 0; i < listForQuery.size(); i++) {
						final String productId = listForQuery.get(i);
						// A product that Play returns no SKU details for is marked for removal.
						if (inventory.getSkuDetails(productId) == null) {
							owned.add(productId);
						}
					}
				}

				final List<VoteType> currentVoteTypes = getInitData().getVoteTypes();

				// Remove the collected products from the list of vote types
				for (int i = currentVoteTypes.size() - 1; i >= 0; i--) {
					if (owned.contains(currentVoteTypes.get(i).getGooglePlayProductId())) {
						voteTypes.remove(i);
					}
				}
			}
		};

		billingHelper.startSetup(new BillingSetupListener() {
			@Override
			public void onIabSetupFinished(final BillingResult result) {
				billingHelper.resetAsyncFlag();
				// The inventory query runs only after billing setup succeeds; if setup fails, the
				// vote types are left as they are.
				if (!result.isSuccess()) {
					DebugLog.error(TAG, "Problem setting up In-app Billing: " + result);
				} else {
					billingHelper.queryInventoryAsync(true, listForQuery, inventoryListener);
				}
			}
		});
	}

	/** Returns the singleton instance of the Model. */
	public static Model getInstance() {
		return sInstance;
	}

	/**
	 * Application session id. Unique per application run until reset.
	 */
	public static UUID getSessionId() {
		return sSessionId;
	}

	/**
	 * Always asks for page 1 of the stream's URL.
	 */
	private Cancellable loadInitialStream(final Stream stream) {
		return Requests.getStreamWithMarquee(stream, stream.getStreamUrl(), 1);
	}

	/**
	 * Sends a change event with no data.
	 */
	private void notifyChange(final Event event) {
		notifyChange(event, null);
	}

	/**
	 * Removes at most one sequence with the id from each cached stream; streams with no data are
	 * skipped.
	 */
	private void removeSequence(final String sequenceId) {
		if (mStreams != null) {
			for (final Map.Entry<String, Stream> entry : mStreams.entrySet()) {
				final Stream stream = entry.getValue();
				if (stream != null && stream.getStreamData() != null) {
					final Iterator<Sequence> iterator = stream.getStreamData().iterator();
					while (iterator.hasNext()) {
						if (iterator.next().getId().equals(sequenceId)) {
							iterator.remove();
							break;
						}
					}
				}
			}
		}
	}

	public static void resetSessionId() {
		sSessionId = UUID.randomUUID();
	}

	/** Restores the login from the user and token stored in the preferences. */
	private boolean reuseToken() {
		final UserPreferences preferences = AppToolkit.getInstance().getPreferences();

		final User user = preferences.getUser();

		// make sure user token and id are not null, otherwise log the fallback failure
		final boolean tokenWasSet = user != null && user.getId() != null && preferences.getToken() != null;
		if (tokenWasSet) {
			final UserLogin userLogin = new UserLogin();
			userLogin.setId(user.getId());
			userLogin.setEmail(user.getEmail());
			userLogin.setName(user.getName());
			userLogin.setProfileImage(user.getProfileImage());
			userLogin.setProfileLocation(user.getProfileLocation());
			userLogin.setProfileTagline(user.getProfileTagline());
			userLogin.setToken(preferences.getToken());

			// Fires USER; loginFallback adds the LOGIN event.
			Model.getInstance().setUserLogin(userLogin);
			AnalyticsTracker.logEvent(AnalyticsEvent.LoginWithLoginFallbackDidSucceed);
            DebugLog.warn(TAG, "Initial login failed. Reusing user object and token in preferences.");
		} else {
            AnalyticsTracker.logEvent(AnalyticsEvent.LoginWithLoginFallbackDidFail);
		}

		return tokenWasSet;

	}

	/**
	 * Fires USER on every call, including with null from logout.
	 */
	final void setUserLogin(final UserLogin userLogin) {
		mUserLogin = userLogin;
		notifyChange(Event.USER, userLogin);
	}

	/** Adds a screen to the screens map. */
	public void addScreenToMap(final String page, final Screen screen) {
		mScreens.put(page, screen);
	}

	/**
	 * Returns the current page or <code>null</code> if the current page is unknown or has not yet
	 * been initialized.
	 *
	 * @return The current page or <code>null</code> if the current page has not been initialized or is
	 *         unknown.
	 */
	public ScreenType getCurrentPage() {
		return mCurrentPage;
	}

	/**
	 * Returns the device preferences or <code>null</code> if the device preferences are unknown.
	 *
	 * @return The device preferences or <code>null</code> if the device preferences are unknown.
	 */
	public DevicePreferences getDevicePreferences() {
		return mDevicePreferences;
	}

	/**
	 * Returns the initialization data for a first run or <code>null</code> if the initialization data
	 * for the application are unknown.
	 *
	 * @return The initialization data or <code>null</code> if the initialization data are unknown.
	 */
	public InitData getInitData() {
		return mInitData;
	}

	/**
	 * Returns null for a page that was never added.
	 */
	public Screen getScreenFromMap(final String page) {
		return mScreens.get(page);
	}

	/**
	 * Values view backed by the map, so it reflects later calls to addScreenToMap.
	 */
	public Collection<Screen> getScreens() {
		return mScreens.values();
	}

	/**
	 * Returns the currently logged in user or <code>null</code> if no user is
	 * logged in or the current user is unknown.
	 *
	 * @return The current user or <code>null</code> if the current user is not logged in or unknown.
	 */
	public UserLogin getUser() {
		return mUserLogin;
	}

	public String getUserToken() {
		// Null whenever isLoggedIn is false, including for a login whose token is empty.
		return isLoggedIn() ? mUserLogin.getToken() : null;
	}

	public boolean isLoggedIn() {
		// A user with an empty or null token counts as logged out.
		return mUserLogin != null && !Utils.isEmpty(mUserLogin.getToken());
	}

	/** Initiates loading of device preferences for the device. */
	public Cancellable loadDevicePreferences() {
		return Requests.getDevicePreferences(new DevicePreferencesCallback(this));
	}

	/** Initiates loading of the initialization data for application startup. */
	public Cancellable loadInit() {
		return Requests.getTemplateInitData(new InitCallback(this));
	}

	/** If not loaded already, creates a stream and bind to loader.  */
	public Stream loadStream(final String id, final String dataUrl) {

		// On a cache hit the existing stream is returned without reloading, and dataUrl is
		// ignored; loadStream("a", url2) after loadStream("a", url1) still uses url1.
		Stream stream = mStreams.get(id);

		if (stream == null) {
			stream = new Stream(id, dataUrl);
			// The model listens before the first load, so the first page's result reaches
			// onStreamChanged.
			stream.addListener(this);
			mStreams.put(id, stream);

			loadInitialStream(stream);
		}

		return stream;
	}

	/** Asynchronously loads the stream items.  */
	public Cancellable loadStreamNextPage(final Stream stream) {
		// The page number comes from stream.nextPage().
		return Requests.getStreamWithMarquee(stream, stream.getStreamUrl(), stream.nextPage());
	}

	/** Asynchronously loads the stream items.  */
	public Cancellable loadStreamPage(final Stream stream, final int page) {
		// The page is set before the request, so onStreamChanged sees it; page 1 also fires
		// MARQUEE.
		stream.setStreamPage(page);
		return Requests.getStreamWithMarquee(stream, stream.getStreamUrl(), page);
	}

	/**
	 * Initiates a user login.
	 * @param email The user's email address.
	 * @param password
	 */
	public Cancellable login(final String email, final String password) {
		return Requests.login(new LoginCallback(this, ShareTarget.DEFAULT, false), email, password);
	}

	/**
	 * Initiates a Facebook user login.
	 * @param oAuthToken
	 */
	public Cancellable loginFacebook(final String oAuthToken) {
		return Requests.facebookLogin(new LoginCallback(this, ShareTarget.FACEBOOK, false), oAuthToken);
	}

	/**
	 * Called after Facebook or Twitter login failures; LOGIN is fired only when the stored token
	 * was reused.
	 */
	public void loginFallback() {
		if (reuseToken()) {
			notifyChange(Event.LOGIN);
		}
	}

	/**
	 * Initiates a Twitter user login.
	 * @param oAuthToken
     * @param twitterId
	 */
    public Cancellable loginTwitter(final String oAuthToken,
                                    final String secret,
                                    final String twitterId) {
        return Requests.twitterLogin(new LoginCallback(this, ShareTarget.TWITTER, false),
                oAuthToken, secret, twitterId);
    }

	/**
	 * Initiates a logout.
	 */
	public void logout() {
		// Clear the persisted preferences.
		final UserPreferences preferences = AppToolkit.getInstance().getPreferences();

		// Clears the persisted credentials and Twitter tokens, resets the account type to DEFAULT
		// and turns off auto-login, so a later start does not log the user in again.
		preferences.setUser(null);
		preferences.setPassword(null);
		preferences.setToken(null);

		// twitter
		preferences.setTwitterToken(null);
		preferences.setSecretToken(null);
        preferences.setTwitterFriendsToken(null);
        preferences.setFriendsSecretToken(null);

        preferences.setAccountType(ShareTarget.DEFAULT);
		preferences.setAutoLogin(false);

		// log out facebook
		LoginManager.getInstance().logOut();

		// Update the current user.
		setUserLogin(null);
		// setUserLogin(null) has already fired USER with null, so listeners get USER before
		// LOGOUT.
		notifyChange(Event.LOGOUT);

		AnalyticsTracker.logEvent(AnalyticsEvent.UserDidLogOut);
	}

	/** Notifies that user accessed notification list. */
	public void notificationAccessed() {
		notifyChange(Event.NOTIFICATION_ACCESSED);
	}

	/** Dispatches a change event to registered listeners for the specified event type. */
	void notifyChange(final Event event, final Object data) {
		// The listener array holds pairs of event type and listener, so it is walked two at a time
		// from the end; a null type matches every event. Example: for [null, L1, INIT, L2] and
		// STREAM, index 2 (INIT) is skipped and index 0 (null) notifies L1.
		final Object[] listeners = this.listeners.getListenerList();

		// Process the listeners last to first, notifying those
		// that are interested in this event type.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if ((listeners[i] == event) || (listeners[i] == null)) {
				((ModelListener) listeners[i + 1]).onModelChanged(this, event, data);
			}
		}
	}

	/** Dispatches a failure event to registered listeners for the specified event type. */
	void notifyError(final Event event, final Throwable error) {
		// Same pairwise matching as notifyChange, but each match gets onModelFailure with the
		// error.
		final Object[] listeners = this.listeners.getListenerList();

		// Process the listeners last to first, notifying those
		// that are interested in this event type.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if ((listeners[i] == event) || (listeners[i] == null)) {
				((ModelListener) listeners[i + 1]).onModelFailure(this, event, error);
			}
		}
	}

	/** Notifies listeners that a hashtag changed. */
	public void notifyHashtagChanged(final Event event, final String id) {
		notifyChange(event, id);
	}

	/** Notifies listeners that a sequence changed. */
	public void notifySequenceChanged(final Event event, final String id) {
		notifyChange(event, id);
	}

	/**
	 * Notifies listeners that a user changed.
	 */
	public void notifyUserChanged(final Event event, final String id) {
		notifyChange(event, id);
	}

	/**
	 * Is called when we have new page of stream data
	 */
	@Override
	public void onStreamChanged(final Stream stream) {
        notifyChange(Event.STREAM, stream);

		// The first page also holds the marquee, so a page-1 load fires MARQUEE after STREAM.
		if (stream.getStreamPage() == 1) {
            DebugLog.debug(TAG, "=> notifying listeners about marquee update");
			notifyChange(Event.MARQUEE, stream);
		}
	}

	@Override
	public void onStreamFailure(final ServiceException error) {
		// Stream failures go to STREAM listeners, not to MARQUEE.
		notifyError(Event.STREAM, error);
	}

	/** Refresh stream first page*/
	public void refreshStream(final Stream stream) {
		// Resets to page 1 so the result also fires MARQUEE.
		stream.setStreamPage(1);
		loadInitialStream(stream);
	}

	/**
	 * Initiates user registration.
	 */
	public Cancellable register(final User user) {
		return Requests.createAccount(new LoginCallback(this, ShareTarget.DEFAULT, true), user);
	}

	/**
	 * Initiates user registration with Facebook.
	 *
	 * @param oAuthToken
	 */
	public Cancellable registerFacebook(final String oAuthToken) {
		return Requests.createAccountViaFacebook(new LoginCallback(this, ShareTarget.FACEBOOK, true), oAuthToken);
	}

	/**
	 * Initiates user registration with Twitter.
	 *
	 * @param oAuthToken
     * @param twitterId
	 */
    public Cancellable registerTwitter(final String oAuthToken,
                                       final String secret,
                                       final String twitterId) {
        return Requests.createAccountViaTwitter(new LoginCallback(this, ShareTarget.TWITTER, true),
                oAuthToken, secret, twitterId);
    }

	/** Initiates reset password */
	public Cancellable resetPwd(final String newPassword, final String userToken, final String deviceToken) {
		// Uses a non-registering email LoginCallback, so a successful reset is handled like an
		// email login and stores the returned credentials.
		return Requests.resetPwd(new LoginCallback(this, ShareTarget.DEFAULT, false), newPassword, userToken, deviceToken);
	}

	/**
	 * Notify listeners of create sequence
	 */
	public void sequenceCreateNotification() {
		notifyChange(Event.SEQUENCE_CREATE);
	}

	/**
	 * delete sequence from model, used to delete sequence local instances
	 */
	public void sequenceDeletedNotification(final String id) {
		// The sequence is removed from cached streams before listeners are told, so they see the
		// updated data.
		removeSequence(id);
		notifyChange(Event.SEQUENCE_DELETE, id);
	}

	/**
	 * Model tracks current page internally,
	 * we need to notify listeners about this
	 */
	public void setCurrentPage(final ScreenType pageType) {
		// Setting the same page again fires no PAGE event.
		if (mCurrentPage != pageType) {
			mCurrentPage = pageType;

			notifyChange(Event.PAGE, pageType);
		}
	}

	/** Update account and notify  */
	public Cancellable updateAccount(final User user) {
		return Requests.updateAccount(new AccountUpdateCallback(this), user);
	}

	public void updatePreference(DevicePreferencesRequest.Type type, boolean value) {
		// Requires device preferences to be loaded. The local copy is changed before the request
		// is sent, and the update is sent even for an unexpected type.
		switch (type) {
			case notification_creator_post:
				mDevicePreferences.setNotificationCreatorPost(value);
				break;
			case notification_comment_post:
				mDevicePreferences.setNotificationCommentPost(value);
				break;
			case notification_follow_post:
				mDevicePreferences.setNotificationFollowPost(value);
				break;
			case notification_private_message:
				mDevicePreferences.setNotificationPrivateMessage(value);
				break;
			case notification_new_follower:
				mDevicePreferences.setNotificationNewFollower(value);
				break;
			case notification_tag_post:
				mDevicePreferences.setNotificationTagPost(value);
				break;
			case notification_mention:
				mDevicePreferences.setNotificationMention(value);
				break;
			case notification_likes:
				mDevicePreferences.setNotificationLikes(value);
				break;
			default:
				DebugLog.warn(TAG, "Unexpected device preference - nothing to do.");
		}

		// The whole preferences object is sent, not only the changed flag.
		Requests.updateDevicePreferences(new DevicePreferencesUpdateCallback(this), mDevicePreferences);
	}

	/**
	 * The enumeration of events dispatched by the model.
	 *
	 */
	public enum Event {
		INIT,

		STREAM,

		MARQUEE,

		USER,

		PAGE,

		LOGIN,

		LOGOUT,

		ACCOUNT_UPDATE,

		SEQUENCE_LIKED,

	    SEQUENCE_UNLIKED,

		SEQUENCE_COMMENTED,

		SEQUENCE_DELETE,

		SEQUENCE_CREATE,

	    USER_FOLLOWED,

	    USER_UNFOLLOWED,

	    HASHTAG_FOLLOWED,

	    HASHTAG_UNFOLLOWED,

		NOTIFICATION_ACCESSED
	}

	/**
	 * Listener for change and failure callbacks; each is registered for one Event type or for all
	 * events.
	 */
	public interface ModelListener {

	    /** Is called when Model data was changed after successful request */
	    void onModelChanged(final Model model, final Event event, final Object subject);

	    /** Is called when an unsuccessful request was done */
	    void onModelFailure(final Model model, final Event event, final Throwable t);
	}
}
