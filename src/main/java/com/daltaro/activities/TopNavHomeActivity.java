package com.daltaro.activities;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.FeedTab;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.fragments.DiscoverFragment;
import com.daltaro.fragments.SettingsContainerFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.imaging.TopNavController;
import com.daltaro.model.Menu;
import com.daltaro.model.Screen;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;

import java.util.EnumMap;
import java.util.Map;

public class TopNavHomeActivity extends DeepLinkActivity {

    private static final String TAG = "Victorious:" + TopNavHomeActivity.class.getName();

    private Map<ScreenType, Menu.MenuItem> menuItemsByScreen;
    private Screen initialScreen;
    private HomeModelListener eventListener;

    private TextView badge;
    int unreadCount;
    TopNavController screenController;
    String iconStyle;

    private HomeSignInListener createSheetListener = new HomeSignInListener(this);

    /**
     * The menu item is shown with its configured title only when a menu entry exists for the
     * section; otherwise it gets the default title and is hidden.
     */
    private void updateMenuItem(int resourceId, ScreenType sectionType, int defaultTitle) {
        final android.view.MenuItem item = toolbar.getMenu().findItem(resourceId);
        final Menu.MenuItem menuItem = this.menuItemsByScreen.get(sectionType);
        // Set label or visibility depending on if we have this configured
        if (menuItem != null) {
            item.setTitle(NavigationConfig.getLocalizedString(menuItem.getTitle()));
            item.setVisible(true);
        } else {
            item.setTitle(defaultTitle);
            item.setVisible(false);
        }
    }

    private void decorateActionView(android.view.MenuItem menuItem) {
        View actionView = menuItem.getActionView();
        actionView.setOnClickListener(actionClickListener);
        badge = (TextView) actionView.findViewById(com.creator.machinima.R.id.text);
        badge.setTextColor(Color.WHITE);
        GradientDrawable bg = (GradientDrawable) badge.getBackground();
        bg.setColor(Styles.badgeBackgroundColor);
        bg.setStroke(Styles.badgeStrokeWidth, StyleHelper.getNavBarBackgroundColor());
        int textColor = StyleHelper.getNavBarTextColorValue();
        ImageView logo = (ImageView) actionView.findViewById(com.creator.machinima.R.id.icon);
        Drawable drawable = logo.getDrawable();

        Styles.tintDrawable(drawable, textColor);

    }

    private void setCoachmarkTag(View view, Menu.MenuItem menuItem) {
        if (view != null && menuItem != null) {
            view.setTag(com.creator.machinima.R.id.coachmark_view_tag, menuItem.getDestination().getId());
        }
    }

    private View.OnClickListener actionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!requireLogin(com.creator.machinima.R.string.msg_register_inbox, TrackingRequest.Origin.INBOX)) {
                return;
            }
            launchScreen(TopNavInboxActivity.class, ScreenType.INBOX);
        }
    };

    private Toolbar.OnMenuItemClickListener menuItemListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(android.view.MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == com.creator.machinima.R.id.tb_channels) {
                launchScreen(TopNavChannelsActivity.class, ScreenType.CHANNELS);
                return true;
            }
            if (itemId == com.creator.machinima.R.id.tb_community) {
                launchScreen(TopNavCommunityActivity.class, ScreenType.HOME);
                return true;
            }
            if (itemId == com.creator.machinima.R.id.tb_search) {
                // Assumes the controller exists and holds a DiscoverFragment at the DISCOVER
                // position; without a controller this throws.
                DiscoverFragment fragment = (DiscoverFragment) screenController.getFragment(FeedTab.DISCOVER.ordinal());
                return fragment.handleMenuItem(item);
            }
            if (itemId == com.creator.machinima.R.id.tb_profile) {
                launchScreen(TopNavProfileActivity.class, ScreenType.PROFILE);
                return true;
            }
            return false;
        }
    };

    private void launchScreen(Class destination, ScreenType type) {
        Intent intent = new Intent(this, destination);
        // Throws if the screen type had no configured menu item or was the initial screen, since
        // get returns null.
        intent.putExtra("screen", menuItemsByScreen.get(type).getDestination().getId());
        startActivity(intent);
    }

    private FragmentManager.OnBackStackChangedListener backStackListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            // The toolbar comes back once the back stack is empty or the fragment container holds
            // no fragment, whichever happens first.
            if (getFragmentManager().getBackStackEntryCount() == 0 || (getFragmentManager().findFragmentById(com.creator.machinima.R.id.fragment_container) == null)) {
                showToolbar();
            }
        }
    };

    /**
     * A count of zero or below hides the badge; a positive count updates the text and runs the
     * pop-in animation only when the badge was not already showing, so repeated updates do not
     * replay it.
     */
    final void updateUnreadBadge() {
        if (unreadCount <= 0) {
            badge.setVisibility(View.INVISIBLE);
        } else {
            badge.setText(Integer.toString(unreadCount));
            if (badge.getVisibility() != View.VISIBLE) {
                badge.setVisibility(View.VISIBLE);
                // Starting from scale zero lets the overshoot animation grow the badge from
                // nothing to full size after a two second delay.
                badge.setScaleX(0f);
                badge.setScaleY(0f);
                createBadgeAnimator().start();
            }
        }

    }

    private ViewPropertyAnimator createBadgeAnimator() {
        return badge.animate()
                .scaleX(1.f)
                .scaleY(1.f)
                .setInterpolator(new OvershootInterpolator())
                .setStartDelay(2000)
                .setDuration(200);
    }

    @Override
    protected void showNotifications() {
        // A logged-in user is sent to the inbox in notification mode.
        if (requireLogin(com.creator.machinima.R.string.msg_register_default)) {
            Intent intent = new Intent(this, TopNavInboxActivity.class);
            intent.putExtra("screen", menuItemsByScreen.get(ScreenType.INBOX).getDestination().getId());
            intent.putExtra("notification_mode", true);
            startActivity(intent);
        }
    }

    @Override
    protected void setupContent(Bundle savedInstanceState) {
        super.setupContent(savedInstanceState);
        setContentView(com.creator.machinima.R.layout.activity_top_nav_home);
        setVisibilityListener(createSheetListener);
        menuItemsByScreen = new EnumMap<>(ScreenType.class);
        String initialScreenId = model.getInitData().getScaffold().getInitialScreen().getReferenceId();
        Menu.TopMenu menu = NavigationConfig.getTopMenu();
        ScreenType other = null;

        // Determine what content should be used
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            Menu.MenuItem item = menu.getMenuItems().get(i);
            // Items without an identifier are skipped entirely and get no toolbar entry.
            if (item.getIdentifier() == null) {
                continue;
            }

            ScreenType type = NavigationConfig.menuItemToSection(item);
            // The item matching the scaffold's initial screen is kept out of menuItemsByScreen, so
            // its toolbar entry stays hidden and launchScreen for that type would find no entry.
            if (initialScreenId.equals(item.getDestination().getId())) {
                initialScreen = item.getDestination();
                other = type;
                VictoriousHelper.sendComponentViewTracking(initialScreen);
            } else {
                menuItemsByScreen.put(type, item);
            }
        }

        String remixPath = menu.getActionButtonItem().getDestination().getId();

        toolbar = (Toolbar) findViewById(com.creator.machinima.R.id.topbar);
        toolbar.setBackgroundColor(StyleHelper.getNavBarBackgroundColor());
        toolbar.inflateMenu(com.creator.machinima.R.menu.menu_topnav_home);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        Styles.styleToolbar(toolbar);

        // Set titles, visibility, and coachmark tags
        updateMenuItem(com.creator.machinima.R.id.tb_channels, ScreenType.CHANNELS, com.creator.machinima.R.string.channels);
        updateMenuItem(com.creator.machinima.R.id.tb_community, ScreenType.HOME, com.creator.machinima.R.string.community);
        updateMenuItem(com.creator.machinima.R.id.tb_profile, ScreenType.PROFILE, com.creator.machinima.R.string.profile);
        updateMenuItem(com.creator.machinima.R.id.tb_inbox, ScreenType.INBOX, com.creator.machinima.R.string.inbox);
        // Must follow inflateMenu, since the inbox action view only exists once the menu is
        // inflated.
        decorateActionView(toolbar.getMenu().findItem(com.creator.machinima.R.id.tb_inbox));
        setCoachmarkTag(findViewById(com.creator.machinima.R.id.tb_channels), menuItemsByScreen.get(ScreenType.CHANNELS));
        setCoachmarkTag(findViewById(com.creator.machinima.R.id.tb_community), menuItemsByScreen.get(ScreenType.HOME));
        setCoachmarkTag(findViewById(com.creator.machinima.R.id.tb_profile), menuItemsByScreen.get(ScreenType.PROFILE));
        setCoachmarkTag(findViewById(com.creator.machinima.R.id.tb_inbox), menuItemsByScreen.get(ScreenType.INBOX));

        // Get unread inbox notification count
        Requests.getUnreadNotificationCount(new BadgeCountCallback(this));

        // Listen to model events
        eventListener = new HomeModelListener(this);
        model.addListener(eventListener);

        Styles.styleMenu(toolbar.getMenu());
        iconStyle = StyleHelper.getCreatorLogoStyle();

        // The style chosen here is read again when the bitmap arrives, so iconStyle must be set
        // before either load starts.
        switch (iconStyle) {
            case "squareIcon":
                ImageLoader.getInstance().loadImage("drawable://2130837814", iconLoadListener);
                break;
            default:
                Styles.loadIcon(iconLoadListener);
        }

        getFragmentManager().addOnBackStackChangedListener(backStackListener);

        // A null initial type, as when no menu item matches, takes the multi-screen path below
        // just like HOME does.
        if (other != null && other != ScreenType.HOME) {
            findViewById(com.creator.machinima.R.id.tab_indicator).setVisibility(View.GONE);
            // Only CHANNELS is handled as a non-home initial screen; any other type leaves the
            // container empty apart from the logged error.
            switch (other) {
                case CHANNELS:
                    replaceFragment(VictoriousHelper.createFragmentWithArgs(ScreenType.CHANNELS, initialScreen.getId()));
                    break;
                default:
                    DebugLog.error(TAG, "Unsupported initial screen");
            }
        } else {
            // The cast assumes the initial screen is a multi-screen; a null initialScreen passes
            // the cast and reaches the controller as null.
            Screen.BasicMultiScreen multiScreen = (Screen.BasicMultiScreen) initialScreen;
            screenController = new TopNavController(this, multiScreen, remixPath, toolbar, createSheetListener);
        }
        handleIntent(getIntent());
        showWelcomeIfAllowed();
    }

    private ImageLoadingListener iconLoadListener = new ImageLoadListener() {
        @Override
        public void onBitmapLoaded(String imageUrl, View view, Bitmap loadedImage) {
            BitmapDrawable logo = new BitmapDrawable(getResources(), loadedImage);
            LayerDrawable layerDrawable;

            switch (iconStyle) {
                case "squareIcon":
                    layerDrawable =
                            new LayerDrawable(new Drawable[]{
                                    logo,
                                    Styles.createIconOverlay(StyleHelper.getNavBarTextColorValue())
                            });

                    break;
                default:
                    ShapeDrawable outerEllipse = new ShapeDrawable(new OvalShape());
                    outerEllipse.getPaint().setColor(StyleHelper.getNavBarTextColorValue());
                    outerEllipse.getPaint().setAntiAlias(true);
                    // Worked example: a badge stroke of 4 and a logo stroke of 2 give an inset of
                    // 2 on each side, leaving a ring of the nav bar text color around the logo.
                    int insetAmount = Styles.badgeStrokeWidth - Styles.logoStrokeWidth;
                    layerDrawable =
                            new LayerDrawable(new Drawable[]{
                                    outerEllipse,
                                    logo
                            });
                    // Layer index 1 is the logo; only it is inset, so the oval stays full size
                    // behind it.
                    layerDrawable.setLayerInset(1, insetAmount, insetAmount, insetAmount, insetAmount);

            }


            toolbar.setLogo(layerDrawable);
        }
    };

    @Override
    protected void onDeepLinkSegment(String segment) {
        if (screenController != null) {
            if (segment.equalsIgnoreCase("following")) {
                screenController.selectTab(FeedTab.FOLLOWING);
            } else if (segment.equalsIgnoreCase("recent")) {
                screenController.selectTab(FeedTab.RECENTS);
            }
        }
    }

    @Override
    protected void showDiscover() {
        if (screenController != null) {
            screenController.selectTab(FeedTab.DISCOVER);
        }
    }

    @Override
    protected void showSettings() {
        replaceFragment(new SettingsContainerFragment(), null, true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches are handed to the nav controller first, then still passed on normally.
        if (screenController != null) {
            screenController.onTouchEvent(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void hideToolbar() {
        if (screenController != null) {
            screenController.getNavRoot().setVisibility(View.GONE);
        } else {
            // if we aren't showing the screenController nav, just hide the toolbar
            toolbar.setVisibility(View.GONE);
        }
    }

    @Override
    public void showToolbar() {
        if (screenController != null) {
            screenController.getNavRoot().setVisibility(View.VISIBLE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {

        // Pressing back while the menu container shows dismisses it instead of leaving; this path
        // needs screenController to exist.
        if (findViewById(com.creator.machinima.R.id.menu_container).isShown()) {
                hideCreateSheet(this, screenController.getFab());
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Listeners added in setupContent are removed here so the fragment manager and model do
        // not keep this activity after it is destroyed.
        getFragmentManager().removeOnBackStackChangedListener(backStackListener);
        model.removeListener(eventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (screenController != null) {
            screenController.showCoachMarks();
        }
    }

    public void hideNav() {
        this.screenController.hideNavBar();
    }

    public void showNav() {
        this.screenController.showNavBar();
    }
}
