/*
 * Builds a two-part profile header: the top half holds the avatar, name, location and tagline, and
 * the bottom row holds the followers count, a button area and the following count. The constructor
 * runs buildLayout once. buildLayout calls setupFollowers and setupFollowing before placing their
 * views, then starts a screen-width profile image load whose listener hands the bitmap, or a
 * default icon on failure, to the ProfileFragment as its background. Follow and unfollow change
 * the local flag, counts and buttons first and send the request afterward. refreshUser and
 * setFollowCounts write into views that buildLayout created, so they only work after construction.
 */
package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.fragments.EditProfileFragment;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

//-------------------------------------------------------------------------------------

@SuppressLint({ "DefaultLocale", "ViewConstructor" })
public class ProfileHeader
	extends LinearLayout implements ProfileView {
	//-------------------------------------------------------------------------------------
	//	Members

	private final Activity activity;
	// These views are created in buildLayout; setFollowCounts and refreshUser write to them
	// without null checks.
	private TextView nameView, followersLabel, followersCount, followingLabel, followingCount, locationView, taglineView;
	private User user;
	// May be null; then the count views stay as empty plain TextViews, the followers area gets no
	// click handler, and follow/unfollow leave the counts alone.
	private UserFollowCounts followCounts;
	private Tools tools;
	private ImageView avatar;
	private FrameLayout buttonFrame;
	// True when the shown user equals the model's current user; it selects the edit button over
	// the follow buttons and picks the header's top padding.
	private boolean ownProfile;
	// Decides which follow button is visible; follow and unfollow flip it locally before any
	// server reply.
	private boolean following;
	// Filled by buildLayout; refreshUser reads its x to request the background at screen width.
	private Point screenSize;
	// Receives background images, clicks on the follower areas and the account-update listener
	// registration.
	final ProfileFragment callbacks;

	//-------------------------------------------------------------------------------------
	//	Image Loader Callback

	private ImageLoadListener imageListener = new ImageLoadListener() {
		@Override
		public void onBitmapLoaded (String imageUri, View view, Bitmap loadedImage) {
			// The bitmap arrives at the requested screen width and becomes the fragment's blurred
			// background.
			callbacks.setBlurredBackground(loadedImage);
		}
		
		@Override public void onLoadingFailed (String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason reason) {
			// A failed load falls back to the default avatar icon as background, and the failure
			// cause is logged.
			callbacks.setBackgroundFromResource(StyleHelper.getDefaultAvatarIconId());
			VictoriousHelper.logRequestError(reason.getCause());
		}
	};

	//-------------------------------------------------------------------------------------
	//	Constructors

	public ProfileHeader (Activity activity, User user, UserFollowCounts followCounts, ProfileFragment callbacks, boolean following) {
		super(activity);

		this.activity = activity;
		this.tools = new Tools(activity);
		this.user = user;
		this.followCounts = followCounts;
		this.callbacks = callbacks;
		this.following = following;
		// Computed before buildLayout runs, because buildLayout reads it to choose the buttons and
		// the padding.
		this.ownProfile = user.equals(Model.getInstance().getUser());

		// Must come last, since buildLayout reads every field assigned above.
		buildLayout();
	}

	//-------------------------------------------------------------------------------------
	//	Followers

	private void setupFollowers () {
		// Without counts, blank TextViews are still created so the layouts below always have views
		// to add.
		if (followCounts != null) {
			followersCount = Styles.createTextView(VictoriousHelper.formatCount(followCounts.followersCount()), Styles.bodyStyle, StyleHelper.getFollowCountsBackgroundColor(), tools);
			// Only exactly one follower takes the singular label; 0 and 2 both read as plural.
			followersLabel = Styles.createTextView(followCounts.followersCount() == 1 ? R.string.follower : R.string.followers, Styles.captionStyle, StyleHelper.getFollowCountsBackgroundColor(), tools);
		} else {
			followersCount = new TextView(getContext());
			followersLabel = new TextView(getContext());
		}

		followersCount.setGravity(Gravity.CENTER);

		followersLabel.setAllCaps(true);
		followersLabel.setGravity(Gravity.CENTER);
		followersLabel.setLines(1);
		Styles.applyFontScaled(followersLabel, Styles.captionStyle, .22f, Styles.paddingSmall * 2, tools);
	}
	
	//-------------------------------------------------------------------------------------
	//	Following

	private void setupFollowing () {
		if (followCounts != null) {
			followingCount = Styles.createTextView(VictoriousHelper.formatCount(followCounts.followingCount()), Styles.bodyStyle, StyleHelper.getFollowCountsBackgroundColor(), tools);
			// Unlike the followers label, this one has a single form whatever the count.
			followingLabel = Styles.createTextView(R.string.following, Styles.captionStyle, StyleHelper.getFollowCountsBackgroundColor(), tools);
		} else {
			followingCount = new TextView(getContext());
			followingLabel = new TextView(getContext());
		}

		followingCount.setGravity(Gravity.CENTER);

		followingLabel.setGravity(Gravity.CENTER);
		followingLabel.setAllCaps(true);
		followingLabel.setLines(1);
		Styles.applyFontScaled(followingLabel, Styles.captionStyle, .22f, Styles.paddingSmall * 2, tools);
	}

	//-------------------------------------------------------------------------------------
	//	Show/Hide follow/unfollow buttons

	private void updateFollowButtons () {
		// These buttons are added only in buildLayout's branch for another user's profile, so this
		// method applies only there.
		Button follow = (Button) buttonFrame.findViewById(R.id.follow);
		Button unfollow = (Button) buttonFrame.findViewById(R.id.unfollow);
		
		// Exactly one of the pair is visible; GONE takes the other out of layout so the visible
		// button fills the frame.
		if (following) {
			follow.setVisibility(View.GONE);
			unfollow.setVisibility(View.VISIBLE);
		}
		else {
			follow.setVisibility(View.VISIBLE);
			unfollow.setVisibility(View.GONE);
			
		}

		buttonFrame.invalidate();
	}

	//-------------------------------------------------------------------------------------
	//	Follow/unfollow the user

	final void follow () {
		// A logged-out user gets the login prompt, and the following state is left unchanged.
		if(!Model.getInstance().isLoggedIn()) {
			VictoriousHelper.showLoginDialogWithTracking(activity.getFragmentManager(), R.string.msg_register_user,
				TrackingRequest.Origin.FOLLOW);
		}
		else if (!following) {
			// Setting the flag first makes a second tap skip this branch, so only one request is
			// sent.
			following = true;

			if (followCounts != null) {
				// For example, 41 followers becomes 42; setFollowCounts then rewrites the labels,
				// and going from 0 to 1 switches to the singular word.
				followCounts.setFollowersCount(followCounts.followersCount() + 1);
				setFollowCounts(followCounts);
			}

			updateFollowButtons();
			// The request goes out after the UI already shows the new state.
			Requests.followUsers("profile", new OptimisticFollowCallback(), user.getId());
			
			Styles.showFollowedToast(activity, user.getName());
		}
	}

	final void unfollow () {
		// Acts only while following; there is no login check here.
		if (following) {
			following = false;

			// The count is lowered only while it is above zero, so it never goes negative, but the
			// flag and buttons still change at zero.
			if (followCounts != null && followCounts.followersCount() > 0) {
				followCounts.setFollowersCount(followCounts.followersCount() - 1);
				setFollowCounts(followCounts);
			}

			updateFollowButtons();
			Requests.removeFollowUser(new OptimisticFollowCallback(), user.getId());
		}
	}

	//-------------------------------------------------------------------------------------
	//	Re-grab the user data and update the header.

	@Override
	public void refreshUser () {
		// Reloads from the model's current user, not the user passed to the constructor;
		// ownProfile is not recomputed.
		user = Model.getInstance().getUser();
		nameView.setText(user.getName());
		locationView.setText(user.getProfileLocation());
		taglineView.setText(user.getProfileTagline());
		Styles.loadImage(avatar, VictoriousHelper.getProfileImageUrl(user), Styles.avatarSize);

		((LinearLayout) nameView.getParent()).invalidate();

		// Ends the ACCOUNT_UPDATE registration that openEditProfile made.
		Model.getInstance().removeListener(callbacks, Model.Event.ACCOUNT_UPDATE);
		// The background is requested again at screen width through the same listener as the first
		// load.
		ImageLoader.getInstance().loadImage(VictoriousHelper.getProfileImageUrlForWidth(user, screenSize.x), imageListener);
	}

	//-------------------------------------------------------------------------------------
	//	Setter for the UI to update the follower counts

	@Override
	public void setFollowCounts (UserFollowCounts followCounts) {
		// The counts must not be null here, because they are dereferenced right away.
		this.followCounts = followCounts
			;
		// The label is chosen by the same one-versus-plural rule used in setupFollowers.
		followersLabel.setText(Resource.getString(followCounts.followersCount() == 1 ? R.string.follower : R.string.followers));
		followersCount.setText(VictoriousHelper.formatCount(followCounts.followersCount()));
		// Only the following number is updated; its label text never changes.
		followingCount.setText(VictoriousHelper.formatCount(followCounts.followingCount()));
	}

	//-------------------------------------------------------------------------------------
	//	Helpers

	public void buildLayout () {
		avatar = tools.newImage();
		// The circle drawable shows around the image through the avatarPadding set below.
		avatar.setBackgroundResource(R.drawable.blue_circle);
		avatar.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		avatar.setPadding(Styles.avatarPadding, Styles.avatarPadding, Styles.avatarPadding, Styles.avatarPadding);
		

		nameView = Styles.createTextView(user.getName(), Styles.headlineStyle, Color.WHITE, tools);
		nameView.setPadding(0, Styles.paddingSmall, 0, 0);
		nameView.setGravity(Gravity.CENTER);

		locationView = Styles.createTextView(user.getProfileLocation(), Styles.subtitleStyle, Color.WHITE, tools);
		locationView.setGravity(Gravity.CENTER);

		taglineView = Styles.createTextView(user.getProfileTagline(), Styles.bodyStyle, Color.WHITE, tools);
		taglineView.setGravity(Gravity.CENTER);
		taglineView.setPadding(0, 0, 0, Styles.paddingMedium);

		LayoutParams textParams = new LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(0, 0, 0, Styles.paddingSmall);

		// The layout that goes in the top half
		LinearLayout profileLayout = new LinearLayout(activity);
		profileLayout.setOrientation(LinearLayout.VERTICAL);
		profileLayout.setGravity(Gravity.CENTER);
		profileLayout.setPadding(Styles.paddingLarge, Styles.paddingMedium, Styles.paddingLarge, 0);
		// The avatar box is avatarSize plus padding on both sides; for example, a size of 100 and
		// padding of 4 gives 108 by 108.
		profileLayout.addView(avatar, Styles.avatarSize + Styles.avatarPadding*2, Styles.avatarSize + Styles.avatarPadding*2);
		profileLayout.addView(nameView, textParams);
		profileLayout.addView(locationView, textParams);
		profileLayout.addView(taglineView, textParams);

		//---------------------------------
		

		setupFollowers();
		// Both setup calls must run before the followers and following layouts below add their
		// views.
		setupFollowing();

		// Holds either the edit button or the two stacked follow buttons, of which only one is
		// visible.
		buttonFrame = tools.newFrame();

		// Are you looking at your own profile or someone else's?
		if (ownProfile) {
			Button editButton = Styles.createEditButton(R.string.edit_profile, 
				new android.view.View.OnClickListener() {
					public void onClick (View view) {
						openEditProfile();			
					}
				}, activity);

			buttonFrame.addView(editButton);
		} else {
			Button follow = Styles.createFollowButton(R.string.follow,
				new android.view.View.OnClickListener() {
					public void onClick (View view) {
						follow();
					}
				}, activity);
			
			Button unfollow = Styles.createFollowingButton(R.string.following,
				new android.view.View.OnClickListener() {
					public void onClick (View view) {
						unfollow();
					}
				}, activity);

			// The ids let updateFollowButtons find the buttons through findViewById.
			tools.stamp(follow, R.id.follow);
			tools.stamp(unfollow, R.id.unfollow);

			buttonFrame.addView(follow);
			buttonFrame.addView(unfollow);

			// Sets the initial visibility from the following flag given to the constructor.
			updateFollowButtons();
		}

		// Followers Layout
		LinearLayout followersLayout = new LinearLayout(activity);
		followersLayout.setOrientation(LinearLayout.VERTICAL);
		followersLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		followersLayout.setPadding(Styles.paddingSmall, Styles.paddingMedium, Styles.paddingSmall, Styles.paddingMedium);
		// The followers area is tappable only when counts are known, while the following area is
		// always tappable.
		if (followCounts != null) {
			followersLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick (View view) {
					callbacks.onFollowersClicked();
				}
			});
		}
		followersLayout.addView(followersCount);
		followersLayout.addView(followersLabel);

		// Following Layout
		LinearLayout followingLayout = new LinearLayout(activity);
		followingLayout.setOrientation(LinearLayout.VERTICAL);
		followingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		followingLayout.setPadding(Styles.paddingSmall, Styles.paddingMedium, Styles.paddingSmall, Styles.paddingMedium);
		followingLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick (View view) {
				callbacks.onFollowingClicked();
			}
		});
		followingLayout.addView(followingCount);
		followingLayout.addView(followingLabel);

		//---------------------------------
		// The layout that goes in the bottom half

		LinearLayout detailsLayout = new LinearLayout(activity);
		detailsLayout.setBackgroundColor(Styles.detailsBackgroundColor);
		detailsLayout.setGravity(Gravity.CENTER_VERTICAL);
		detailsLayout.setPadding(0, Styles.detailsPadding, 0, Styles.detailsPadding);

		// With zero widths, the weights split the row 30/40/30 between followers, buttons and
		// following.
		detailsLayout.addView(followersLayout, Tools.linearParam(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));
		detailsLayout.addView(buttonFrame, Tools.linearParam(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.4f));
		detailsLayout.addView(followingLayout, Tools.linearParam(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.3f));

		//---------------------------------
		// The header itself holds both halves

		setOrientation(LinearLayout.VERTICAL);
		// Own profiles use headerPadding on top, others use paddingLarge.
		setPadding(0, ownProfile ? Styles.headerPadding : Styles.paddingLarge, 0, 0);
		// Weight 1 with zero height lets the top half take whatever height the details row leaves.
		addView(profileLayout, Tools.linearParam(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(detailsLayout, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		//---------------------------------

		// Load the profile image and if no avatar fetch a default resource
		screenSize = new Point();
		// The screen width in pixels sets the size of the requested profile image.
		activity.getWindowManager().getDefaultDisplay().getSize(screenSize);
		String imageUrl = VictoriousHelper.getProfileImageUrlForWidth(user, screenSize.x);

		// With no URL the default icon becomes the background directly, and no load is started.
		if (Utils.isEmpty(imageUrl)) {
			callbacks.setBackgroundFromResource(StyleHelper.getDefaultAvatarIconId());
		} else {
			ImageLoader.getInstance().loadImage(imageUrl, imageListener);
		}

		// The avatar loads in both cases, using the same URL at avatarSize.
		Styles.loadImage(avatar, imageUrl, Styles.avatarSize);
	}

	//---------------------------------------------------------------------------

	public void openEditProfile () {
		FragmentManager fm = activity.getFragmentManager();

		// A logged-out user only gets the login prompt, and no listener is registered.
		if(!Model.getInstance().isLoggedIn()) {
			VictoriousHelper.showLoginDialog(fm, R.string.msg_register_profile);
		} else {
			// Registered so the fragment hears about account edits; refreshUser removes this
			// listener again.
			Model.getInstance().addListener(callbacks, Model.Event.ACCOUNT_UPDATE);

			Fragment fragment = fm.findFragmentByTag(VictoriousHelper.editProfileFragmentClassName);
			// Prevents a second edit dialog from stacking on one that is already added.
			if (fragment != null && fragment.isAdded()) {
				DebugLog.debug("Victorious", "Login fragment already added");
			} else {
				new EditProfileFragment().show(fm, VictoriousHelper.editProfileFragmentClassName);
			}

			// Logged whether or not a new dialog was shown.
			AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectEditProfile);
		}
	}
}
