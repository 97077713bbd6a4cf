/*
 * Builds a pager of feed pages from a multi-screen model and drives the navigation bar, the search
 * item and the floating button around it. The constructor looks up the views, prepares the slide
 * animators and starts the stream loads. A one-time layout callback then creates the adapter, once
 * the nav root has a height. Page changes post messages that TopNavHandler turns into expandSearch
 * or collapseSearch, and touch events passed to onTouchEvent reach NavScrollListener, which calls
 * slideBarsOut and slideBarsIn. The adapter stays null until that first layout, so getFragment and
 * the scroll listener depend on it having run.
 */
package com.daltaro.imaging;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Fragment;
import android.graphics.drawable.ScaleDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

import com.creator.machinima.R;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.daltaro.Styles;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.ProgressListener;
import com.daltaro.adapter.FeedPagerAdapter;
import com.daltaro.adapter.FeedTab;
import com.daltaro.model.Model;
import com.daltaro.model.Screen;
import com.daltaro.thirdparty.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.daltaro.view.CoachMarkOverlay;

import java.util.List;

/**
 * Controls the navigation bar, the feed tabs, the search menu item and the floating action button
 * of a screen with several feeds.
 */
public class TopNavController {

	/**
	 * Also used by TopNavHandler for its log messages.
	 */
	static final String TAG = "Victorious:" + TopNavController.class.getName();

	/* Private animators / animation setups */
	private float fabBottomOffset = 0;
	/**
	 * Each slide animator is built once with a placeholder value. Its start value is set from the
	 * current translation every time it runs, so a cancelled slide resumes from where it stopped.
	 */
	private ObjectAnimator navSlideOut;
	private ObjectAnimator navSlideIn;
	private ObjectAnimator searchExpandAnim;
	private ObjectAnimator searchCollapseAnim;
	private ObjectAnimator fabSlideOut;
	private ObjectAnimator fabSlideIn;
	/**
	 * These are created on the first expandSearch or collapseSearch call.
	 */
	private ObjectAnimator fabOutAnim;
	private ObjectAnimator fabInAnim;
	/**
	 * Built on first use and started again on later calls.
	 */
	private AnimatorSet expandSet;
	private AnimatorSet collapseSet;

	BaseActivity activity;
	ProgressListener createSheetListener;
	Handler handler;
	FeedPagerAdapter adapter;

	Screen.BasicMultiScreen screens;
	ViewGroup navRoot;
	private FloatingActionButton fab;
	Toolbar toolbar;
	ViewPager viewPager;
	PagerSlidingTabStrip tabStrip;
	View tabShadow;

	MenuItem searchItem;
	ScaleDrawable searchIcon;

	/**
	 * True while the discover tab is selected; NavScrollListener ignores scrolls then.
	 */
	boolean isDiscover = false;

	private GestureDetector gestureDetector;

	/** Opens the menu if it is not shown, closes it otherwise */
	private View.OnClickListener fabClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Whether the menu container is shown decides between opening and closing the create
			// sheet.
			if (!activity.findViewById(R.id.menu_container).isShown()) {
				createSheetListener.openCreateSheet();
			} else {
				createSheetListener.closeCreateSheet();
			}
		}
	};

	/** Sets up the pager and the tabs once the navigation bar has been laid out */
	ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			// The null check and the listener removal below make this setup run only once.
			if (adapter == null) {
				List<Screen> screenList = screens.getScreens();
				// Example: a nav root of 1200 px with an 8 px shadow gives pages 1192 px high.
				int pageHeight = navRoot.getHeight() - tabShadow.getHeight();
				adapter = new FeedPagerAdapter(activity.getFragmentManager(), pageHeight, screenList);
				viewPager.setAdapter(adapter);
				tabStrip.setViewPager(viewPager);
				// The pager opens on the multi screen's initial screen, matched by id.
				for (int i = 0; screens.getInitial() != null && i < screenList.size(); i++) {
					if (screenList.get(i).getId().equals(screens.getInitial().getId())) {
						viewPager.setCurrentItem(i, false);
					}
				}
				navRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
				for (int i = 0; i < screenList.size(); i++) {
					// Tags each tab view with its screen id for coach marks. This needs the tab
					// strip to have a child for each screen.
					tabStrip.getTabsContainer().getChildAt(i).setTag(R.id.coachmark_view_tag, screenList.get(i).getId());
				}
				// Shows coach marks for the first screen even when another page was selected
				// above, and it needs a non-empty screen list.
				CoachMarkOverlay.showFor(screenList.get(0).getId(), activity);
			}
		}
	};

	/** Shows the search item on the discover tab and hides it on the other tabs */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			// Discover sends message 1 to expand the search, while following and recents send 2 to
			// collapse it. The handler runs these later on its message loop.
			switch (FeedTab.fromPosition(position)) {
				case FOLLOWING:
					isDiscover = false;
					handler.sendEmptyMessage(2);
					break;
				case DISCOVER:
					isDiscover = true;
					handler.sendEmptyMessage(1);
					break;
				case RECENTS:
					isDiscover = false;
					handler.sendEmptyMessage(2);
					break;
				default:
					break;
			}
			CoachMarkOverlay.showFor(screens.getScreens().get(position).getId(), activity);
		}
	};

	/**
	 * The activity layout must contain the looked-up views, and the toolbar menu must already hold
	 * the search item.
	 */
	public TopNavController(BaseActivity activity, Screen.BasicMultiScreen screens, String fabCoachmarkId, Toolbar toolbar,
			ProgressListener createSheetListener) {
		this.activity = activity;
		this.screens = screens;
		this.createSheetListener = createSheetListener;
		this.toolbar = toolbar;
		handler = new TopNavHandler(this);
		gestureDetector = new GestureDetector(this.activity, new NavScrollListener(this));
		navRoot = (ViewGroup) this.activity.findViewById(R.id.nav_root);
		fab = (FloatingActionButton) this.activity.findViewById(R.id.fab_add);
		viewPager = (ViewPager) this.activity.findViewById(R.id.view_pager);
		tabStrip = (PagerSlidingTabStrip) this.activity.findViewById(R.id.tab_indicator);
		tabShadow = this.activity.findViewById(R.id.tab_drop_shadow);
		searchItem = this.toolbar.getMenu().findItem(R.id.tb_search);
		// With a scale of 1.0, the icon's drawable level, from 0 to 10000, shrinks it to nothing
		// or grows it to full size around its center.
		searchIcon = new ScaleDrawable(searchItem.getIcon(), Gravity.CENTER, 1.0F, 1.0F);
		searchItem.setIcon(searchIcon);
		if (fab != null && fabCoachmarkId != null) {
			fab.setTag(R.id.coachmark_view_tag, fabCoachmarkId);
		}
		// The end value is a placeholder until slideBarsOut or slideBarsIn sets real values.
		navSlideOut = ObjectAnimator.ofFloat(navRoot, "translationY", 0.0F);
		navSlideOut.setDuration(200L);
		navSlideOut.setInterpolator(new AccelerateDecelerateInterpolator());
		navSlideIn = ObjectAnimator.ofFloat(navRoot, "translationY", 0.0F);
		navSlideIn.setDuration(200L);
		navSlideIn.setInterpolator(new AccelerateDecelerateInterpolator());
		fabSlideIn = ObjectAnimator.ofFloat(fab, "translationY", 0.0F);
		fabSlideIn.setDuration(200L);
		fabSlideIn.setInterpolator(new AccelerateDecelerateInterpolator());
		fabSlideOut = ObjectAnimator.ofFloat(fab, "translationY", 0.0F);
		fabSlideOut.setDuration(200L);
		fabSlideOut.setInterpolator(new AccelerateDecelerateInterpolator());
		tabStrip.setOnPageChangeListener(pageChangeListener);
		this.activity.styleTabStrip(tabStrip);
		// The adapter setup waits until layout gives the nav root its height.
		navRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
		fab.setIcon(R.drawable.floating_button_add);
		fab.setColorNormal(Styles.accentColor);
		fab.setColorPressed(Styles.darkenColor(Styles.accentColor));
		fab.setOnClickListener(fabClickListener);
		// Starts loading every stream screen up front, not only the page shown.
		for (Screen screen : this.screens.getScreens()) {
			if (screen instanceof Screen.StreamScreen) {
				Model.getInstance().loadStream(screen.getId(), ((Screen.StreamScreen) screen).getStreamUrl());
			}
		}
	}

	/** Shows the search item and hides the floating action button */
	final void expandSearch() {
		// If the bar is partly slid up (for example at -56), it is snapped back to 0, the search
		// icon is shown at full size, the button is hidden at once with no animation, and
		// slideBarsIn settles any remaining slide.
		if (navRoot.getTranslationY() < 0.0F) {
			navRoot.setTranslationY(0.0F);
			searchItem.setVisible(true);
			searchIcon.setLevel(10000);
			fab.setVisibility(View.INVISIBLE);
			fab.setTranslationY(0.0F);
			slideBarsIn();
		} else if (expandSet != null) {
			expandSet.start();
		} else {
			if (searchExpandAnim == null) {
				searchExpandAnim = createSearchExpandAnimator();
			}
			if (fabOutAnim == null) {
				fabOutAnim = Styles.createExitAnimator(fab);
			}
			expandSet = new AnimatorSet();
			expandSet.playTogether(searchExpandAnim, fabOutAnim);
			expandSet.start();
		}
	}

	/** Hides the search item and shows the floating action button */
	final void collapseSearch() {
		// Unlike expandSearch, this does not check the nav bar's position.
		if (collapseSet != null) {
			collapseSet.start();
		} else {
			if (searchCollapseAnim == null) {
				searchCollapseAnim = createSearchCollapseAnimator();
			}
			if (fabInAnim == null) {
				fabInAnim = Styles.createEnterAnimator(fab);
			}
			collapseSet = new AnimatorSet();
			collapseSet.playTogether(searchCollapseAnim, fabInAnim);
			collapseSet.start();
		}
	}

	/** Slides the navigation bar up and the floating action button off the bottom of the screen */
	final void slideBarsOut() {
		// All four animators are cancelled so that two of them never drive the same property at
		// once.
		navSlideOut.cancel();
		navSlideIn.cancel();
		fabSlideIn.cancel();
		fabSlideOut.cancel();
		// Computed once and cached. Example: a 1920 px screen with the button's top at 1700 gives
		// 220, so the button slides down until its top meets the screen's bottom.
		if (fabBottomOffset == 0.0F) {
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
			int[] location = new int[2];
			fab.getLocationOnScreen(location);
			fabBottomOffset = metrics.heightPixels - location[1];
		}
		fabSlideOut.setFloatValues(fab.getTranslationY(), fabBottomOffset);
		// The bar moves up by its full height.
		navSlideOut.setFloatValues(navRoot.getTranslationY(), -navRoot.getHeight());
		fabSlideOut.start();
		navSlideOut.start();
	}

	/** Slides the navigation bar and the floating action button back into place */
	final void slideBarsIn() {
		navSlideOut.cancel();
		navSlideIn.cancel();
		fabSlideIn.cancel();
		fabSlideOut.cancel();
		fabSlideIn.setFloatValues(fab.getTranslationY(), 0.0F);
		navSlideIn.setFloatValues(navRoot.getTranslationY(), 0.0F);
		fabSlideIn.start();
		navSlideIn.start();
	}

	private ObjectAnimator createSearchExpandAnimator() {
		// Grows the icon from level 0 to 10000 with an overshoot; SearchShowListener makes the
		// item visible first.
		ObjectAnimator animator = ObjectAnimator.ofInt(searchIcon, "level", 0, 10000);
		animator.setDuration(200L);
		animator.setInterpolator(new OvershootInterpolator());
		animator.addListener(new SearchShowListener(this));
		return animator;
	}

	private ObjectAnimator createSearchCollapseAnimator() {
		// Shrinks the icon from 10000 to 0; SearchHideListener hides the item 200 ms after the
		// animation ends.
		ObjectAnimator animator = ObjectAnimator.ofInt(searchItem.getIcon(), "level", 10000, 0);
		animator.setDuration(200L);
		animator.setInterpolator(new LinearInterpolator());
		animator.addListener(new SearchHideListener(this));
		return animator;
	}

	public Fragment getFragment(int position) {
		return adapter.getFragment(position);
	}

	public void showCoachMarks() {
		// The current page's coach marks are shown only once the adapter has pages; the
		// multi-screen's own coach marks are shown in every case.
		if (viewPager != null && adapter != null && adapter.getCount() > 0) {
			CoachMarkOverlay.showFor(screens.getScreens().get(viewPager.getCurrentItem()).getId(), activity);
		}
		CoachMarkOverlay.showFor(screens.getId(), activity);
	}

	public void onTouchEvent(MotionEvent event) {
		gestureDetector.onTouchEvent(event);
	}

	public void selectTab(FeedTab tab) {
		// The tab's ordinal is used as the page index, so FeedTab order must match page order.
		viewPager.setCurrentItem(tab.ordinal());
	}

	public FloatingActionButton getFab() {
		return fab;
	}

	public ViewGroup getNavRoot() {
		return navRoot;
	}

	/**
	 * Unlike slideBarsOut, this moves only the nav bar and leaves the button where it is.
	 */
	public void hideNavBar() {
		navSlideOut.cancel();
		navSlideIn.cancel();
		navSlideOut.setFloatValues(navRoot.getTranslationY(), -navRoot.getHeight());
		navSlideOut.start();
	}

	public void showNavBar() {
		navSlideOut.cancel();
		navSlideIn.cancel();
		navSlideIn.setFloatValues(navRoot.getTranslationY(), 0.0F);
		navSlideIn.start();
	}

}
