/*
 * Builds the top of a profile page. It shows a photo with the name, location and tagline laid over
 * its bottom edge, then a bar of follower and following counts. A floating button edits the
 * viewer's own profile or follows and unfollows another user. The constructor stores the user,
 * counts and follow state, then buildViews creates every view and starts the photo load.
 * ProfileImageListener and FollowCallback later call back into the package-private fields and
 * methods. The fragment in `listener` receives count clicks and the blurred background bitmap. It
 * is also registered for ACCOUNT_UPDATE by showEditProfile and removed again by refreshUser.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.Styles;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.fragments.EditProfileFragment;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.StyleHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.util.Utils;

import java.util.Locale;

/**
 * Used for creating the top portion of the profile page.
 */
@SuppressLint({"ViewConstructor", "DefaultLocale"})
public class ProfileHeaderView extends FrameLayout implements ProfileView {

	private final Activity 	activity;
	private final Tools 	tools;
	// Package-private so ProfileImageListener and the count click handlers can reach the fragment.
	final ProfileFragment listener;
	// Filled at the end of buildViews. refreshUser reads it again to request an image as wide as
	// the screen, so refreshUser must not run before buildViews.
	private Point 			displaySize;

	User 					user;
	// Read by the follow button at click time and flipped by FollowCallback after a successful
	// request.
	boolean 				following;
	private boolean 		isOwnProfile;

	private ImageView 		photoView;
	private TextView 		nameText;
	private TextView 		locationText;
	private TextView 		taglineText;
	// Never null once the constructor has run. FollowCallback edits this object in place and then
	// passes it back through setFollowCounts.
	UserFollowCounts 		followCounts;
	private ImageView 		followButton;
	private TextView 		followersCountText;
	private TextView 		followersLabel;
	private TextView 		followingCountText;

	/**
	 * @param activity the activity in which to display the profile view
	 * @param listener the fragment containing this profile view
	 */
	public ProfileHeaderView(Activity activity, User user, UserFollowCounts followCounts, ProfileFragment listener, boolean following) {
		super(activity);
		this.activity = activity;
		this.tools = new Tools(activity);
		this.user = user;
		this.followCounts = followCounts;
		this.listener = listener;
		this.following = following;
		// Decided once here: a match with the model's current user makes the floating button an
		// edit button instead of a follow button.
		isOwnProfile = user.equals(Model.getInstance().getUser());
		// An empty counts object stands in for null so buildViews can call it. Its followers value
		// may still be null, and buildViews handles that case.
		if (this.followCounts == null) {
			this.followCounts = new UserFollowCounts();
		}

		// Runs last because it reads user, followCounts, following and isOwnProfile.
		buildViews();
	}

	// A fresh click listener is set on each call, but it checks `following` only when tapped. A
	// tap therefore always requests the opposite of the current state.
	final void updateFollowButton() {
		followButton.setImageResource(following
				?StyleHelper.getFloatingFollowingButtonIconId()
				:StyleHelper.getFloatingFollowButtonIconId());
		followButton.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
			if (following) {
				onUnfollowClick();
			}
			else {
				onFollowClick();
			}
		}});
	}

	// A null bitmap is ignored. Otherwise the height keeps the bitmap's aspect ratio at the tools
	// width. For example, a 400x300 bitmap on a 1080 width gives ratio 0.75 and height 810. The
	// parent is asked to lay out again so the container resizes.
	final void setPhoto(Bitmap bitmap) {
		if (bitmap != null) {
			photoView.setImageBitmap(bitmap);
			float ratio = ((float) bitmap.getHeight()) / ((float) bitmap.getWidth());
			int dynamicHeight = (int) (ratio * tools.width());
			photoView.getLayoutParams().height = dynamicHeight;
			photoView.getParent().requestLayout();
		}
	}
	/**
	 * Refresh View components with new data
	 */
	@Override
	public void refreshUser() {
		// Always shows the model's current user, which is the case reached after editing one's own
		// profile.
		user = Model.getInstance().getUser();

		nameText.setText(user.getName());
		locationText.setText(user.getProfileLocation());
		taglineText.setText(user.getProfileTagline());
		LinearLayout infoHolder = (LinearLayout) nameText.getParent();
		infoHolder.invalidate();

		// Drops the ACCOUNT_UPDATE registration made in showEditProfile, so each edit adds one
		// registration and this removes it.
		Model.getInstance().removeListener(listener, Model.Event.ACCOUNT_UPDATE);

		ImageLoader.getInstance().loadImage(
			VictoriousHelper.getProfileImageUrlForWidth(user, displaySize.x),
			new ProfileImageListener(this));
	}
	/**
	 * Update view with number of followers
	 */
	@Override
	public void setFollowCounts(UserFollowCounts followCounts) {
		this.followCounts = followCounts;

		// The singular label is used only for exactly one follower. Zero and larger counts get the
		// plural.
		followersLabel.setText(Resource.getString(followCounts.followersCount() == 1? R.string.follower : R.string.followers).toUpperCase(Locale.getDefault()));
		followersCountText.setText(Utils.toString(followCounts.followersCount()));
		followingCountText.setText(Utils.toString(followCounts.followingCount()));
	}
	/**
	 * Construct all the user profile views and add them to the fragment.
	 */
	public void buildViews() {
        photoView = tools.newImage();
		// Applies a translucent black filter over the photo; the name and tagline drawn on top of
		// it are white.
		photoView.setColorFilter(Color.argb(0x4D, 0, 0, 0));

		nameText = Styles.createTextView(user.getName(), Styles.nameStyle, Color.WHITE, tools);
		nameText.setPadding(0, Styles.spacing, 0, 0);
		
		locationText = Styles.createTextView(user.getProfileLocation(), Styles.subtitleStyle, Styles.secondaryTextColor, tools);
		
		taglineText = Styles.createTextView(user.getProfileTagline(), Styles.subtitleStyle, Color.WHITE, tools);
		// The right padding equals floatingButtonOffset, the same value used in the floating
		// button's bottom margin.
		taglineText.setPadding(0, Styles.taglineTopPadding, Styles.floatingButtonOffset, Styles.taglineBottomPadding);
		

		// Add header items to linear layout
		LayoutParams infoParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		infoParams.setMargins(0, 0, 0, Styles.spacing);
		LinearLayout infoHolder = new LinearLayout(activity);
		infoHolder.setOrientation(LinearLayout.VERTICAL);
		infoHolder.setPadding(Styles.sidePadding, Styles.edgePadding, Styles.sidePadding, Styles.edgePadding);
		infoHolder.addView(nameText, infoParams);
		infoHolder.addView(locationText, infoParams);
		infoHolder.addView(taglineText, infoParams);
								
		FrameLayout container = new FrameLayout(activity);
		container.addView(photoView);
		// The text block is anchored at the bottom start of the container, over the photo.
		container.addView(infoHolder, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));

		Integer followers;
		followers = followCounts.followersCount();
		// With a null followers count, plain empty TextViews are made. setFollowCounts and the
		// holder then still have views to use, and the followers area gets no click listener.
		if(followers != null){

			followersCountText = Styles.createTextView(VictoriousHelper.formatCount(followers), Styles.countStyle, Color.WHITE, tools);
			followersLabel = Styles.createTextView(Resource.getString(followers == 1 ? R.string.follower : R.string.followers).toUpperCase(Locale.getDefault()), Styles.countLabelStyle, Color.WHITE, tools);
		}
		else{
			// make placeholder views to get around model defect when re-initializing from deeplink
			followersCountText = new TextView(getContext());
			followersLabel = new TextView(getContext());
		}

		followingCountText = Styles.createTextView(
			VictoriousHelper.formatCount(followCounts.followingCount()),
			Styles.countStyle, Color.WHITE, tools);
		
		
		TextView followingLabel = Styles.createTextView(
			Resource.getString(R.string.following).toUpperCase(Locale.getDefault()),
			Styles.countLabelStyle, Color.WHITE, tools);


		LinearLayout followersLabelHolder = new LinearLayout(activity);
		followersLabelHolder.setOrientation(LinearLayout.VERTICAL);
		followersLabelHolder.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		followersLabelHolder.setPadding(Styles.spacing, 0, Styles.spacing, 0);
		if(followers != null) {
			followersLabelHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onFollowersClicked();
				}
			});
		}
		followersLabelHolder.addView(followersCountText);
		followersLabelHolder.addView(followersLabel);

		LinearLayout followingLabelHolder = new LinearLayout(activity);
		followingLabelHolder.setOrientation(LinearLayout.VERTICAL);
		followersLabelHolder.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
		followingLabelHolder.setPadding(Styles.spacing, 0, Styles.spacing, 0);
		followingLabelHolder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onFollowingClicked();
			}
		});
		followingLabelHolder.addView(followingCountText);
		followingLabelHolder.addView(followingLabel);


		LinearLayout followersHolder = new LinearLayout(activity);
		followersHolder.setBackgroundColor(Styles.barBackgroundColor);
		followersHolder.setGravity(Gravity.CENTER_VERTICAL);
		followersHolder.setPadding(0, Styles.edgePadding, 0, Styles.edgePadding);
		// Zero width with weight 1 on both sides splits the bar into equal halves around the
		// divider.
		followersHolder.addView(followersLabelHolder, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1f));
		followersHolder.addView(tools.newView(Styles.dividerColor), Tools.linearParam(Styles.dividerWidth, LayoutParams.MATCH_PARENT));
		followersHolder.addView(followingLabelHolder, Tools.linearParam(0, LayoutParams.WRAP_CONTENT, 1f));

		
		LinearLayout headerHolder = new LinearLayout(activity);
		headerHolder.setOrientation(LinearLayout.VERTICAL);		
		headerHolder.addView(container, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		headerHolder.addView(followersHolder, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The follow button is added after this holder, so it is drawn above the header.
		addView(headerHolder);

        followButton = tools.newImage();
        followButton.setBackground(Styles.createBorderedBackground(Styles.accentColor, Color.WHITE, Styles.buttonBorderWidth));
        followButton.setPadding(Styles.spacing, Styles.spacing, Styles.spacing, Styles.spacing);


		if (isOwnProfile) {
			followButton.setImageResource(R.drawable.d_compose_message_icon);
			followButton.setOnClickListener(new OnClickListener() {
				@Override public void onClick(View v) {
				showEditProfile();
			}});
		} else {
			followButton.setImageResource(StyleHelper.getFloatingFollowButtonIconId());
			// Replaces the icon set on the line before according to `following`, and installs the
			// follow/unfollow click handler.
			updateFollowButton();
		}

        LayoutParams followParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
        // The bottom margin places the button floatingButtonOffset plus edgePadding above the
        // header's bottom edge.
        followParams.setMargins(0, 0, Styles.edgePadding, Styles.floatingButtonOffset + Styles.edgePadding);
        addView(followButton, followParams);

		displaySize = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
		String imageUrl = VictoriousHelper.getProfileImageUrlForWidth(user, displaySize.x);

		// An empty URL goes straight to the default avatar. Otherwise the image loads
		// asynchronously and ProfileImageListener handles success or failure.
		if(Utils.isEmpty(imageUrl)){
			loadDefaultPhoto();
		}else{
			ImageLoader.getInstance().loadImage(imageUrl, new ProfileImageListener(this));
		}

    }

	// Logged-out users only see the login dialog. Otherwise the fragment is registered for
	// ACCOUNT_UPDATE before the editor opens. No second editor is shown while one with the same
	// tag is already added, and the analytics event is logged in both cases.
	public void showEditProfile() {
		FragmentManager manager = activity.getFragmentManager();
		if (!Model.getInstance().isLoggedIn()) {
			VictoriousHelper.showLoginDialog(manager, R.string.msg_register_profile);
		}
		else {
			Model.getInstance().addListener(listener, Model.Event.ACCOUNT_UPDATE);
			Fragment prev = manager.findFragmentByTag(VictoriousHelper.editProfileFragmentClassName);
			if (prev != null && prev.isAdded()) {
				DebugLog.debug("Lumen", "Login fragment already added");
			}
			else {
				EditProfileFragment editProfileFragment = new EditProfileFragment();
				editProfileFragment.show(manager, VictoriousHelper.editProfileFragmentClassName);
			}
			AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectEditProfile);
		}
	}

	public void onFollowClick() {
		if (!Model.getInstance().isLoggedIn()) {
			VictoriousHelper.showLoginDialogWithTracking(
					activity.getFragmentManager(),
					R.string.msg_register_user,
					TrackingRequest.Origin.FOLLOW);
		}
		else {
			// Each request gets its own FollowCallback tied to this header.
			Requests.followUsers("profile", new FollowCallback(this), user.getId());
		}
	}
	/**
	 * Unfollow the displayed user
	 */
	public void onUnfollowClick() {
		Requests.removeFollowUser(new FollowCallback(this), user.getId());
	}

	/**
	 * Load a default profile photo image in the event of an error
	 */
	protected void loadDefaultPhoto() {
		// Does nothing when no default icon id exists or its bitmap cannot be read. Otherwise it
		// treats the avatar like a loaded photo: it sets the header image and the blurred
		// background.
		Integer iconId = StyleHelper.getDefaultAvatarIconId();
		if(iconId != null){
			Bitmap defaultImg = Resource.getBitmap(iconId);
			if(defaultImg != null){
				setPhoto(defaultImg);
				listener.setBlurredBackground(defaultImg);
			}
		}
	}
}
