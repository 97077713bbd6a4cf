/*
 * Reads the template scaffold from the model's init data once, in the static initializer, and
 * derives app-wide UI choices from it: which profile header and marquee view to build, which
 * sequence cell factory to use, and which fragment class shows the directory screen. loadScaffold
 * walks every top-menu item, registers each destination screen (expanding multi-screens into their
 * children) and adds it to the model's screen map. The first stream screen with a known cell type
 * fixes the cell style, and the first directory-type screen fixes the directory screen. Menu
 * identifiers map to screen types, and known lowercase titles map to localized string resources.
 */
package com.daltaro.placeholder;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.ScreenType;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.SequenceStreamFragment;
import com.daltaro.fragments.MarqueeStreamFragment;
import com.daltaro.fragments.ShowcaseChannelFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.MarqueeCell;
import com.daltaro.model.Menu;
import com.daltaro.model.Model;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.Stream;
import com.daltaro.model.StreamCell;
import com.daltaro.model.StreamHeader;
import com.daltaro.model.User;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.view.BaseMarqueeView;
import com.daltaro.view.MarqueeViewOne;
import com.daltaro.view.MarqueeViewTwo;
import com.daltaro.view.ProfileHeader;
import com.daltaro.view.ProfileHeaderView;
import com.daltaro.view.StreamMarqueeView;
import com.evlalio.android.Resource;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds views and navigation settings from the template scaffold.
 */
public class NavigationConfig {

    /**
     * Set once by the static initializer and read through the static getters and factories. Fields
     * stay null when the scaffold has no matching entry.
     */
    private static Menu.TopMenu topMenu = null;
    private static String initialScreenId = "";
    private static StreamHeader profileHeader = null;
    private static Map<String, Integer> resourceIds = null;

    /**
     * Stays null until a stream screen uses one of the three known cell types; a screen with any
     * other cell type leaves it null for the next screen.
     */
    private static SequenceViewFactory cellStyle = null;
    private static Screen directoryScreen = null;
    private static MarqueeCell marqueeCell = null;

    static {
        // Runs when the class is first used, so the model's init data must already be loaded. A
        // scaffold or menu of another kind makes the casts throw during class initialization.
        loadScaffold();
        initResourceMap();
    }

    /**
     * A floating header selects ProfileHeaderView; any other header, including null, selects
     * ProfileHeader.
     */
    public static View createProfileHeader(Activity activity, User user, UserFollowCounts counts, ProfileFragment profileFragment, boolean isPrivate) {
        return profileHeader instanceof StreamHeader.FloatingProfileHeader
                ? new ProfileHeaderView(activity, user, counts, profileFragment, isPrivate)
                : new ProfileHeader(activity, user, counts, profileFragment, isPrivate);
    }

    public static ScreenType menuItemToSection(Menu.MenuItem item) {
        // Matches exact, case-sensitive identifiers. An unknown identifier is logged and then
        // throws.
        switch (item.getIdentifier()) {
            case "Menu Inbox":
                return ScreenType.INBOX;
            case "Menu Home":
                return ScreenType.HOME;
            case "Menu Channels":
                return ScreenType.CHANNELS;
            case "Menu Channel":
                return ScreenType.CHANNEL;
            case "Menu Profile":
                return ScreenType.PROFILE;
            case "Menu Settings":
                return ScreenType.SETTINGS;
            default:
                DebugLog.error("Northwind:TemplateFactory", "Unknown menu item identifier provided");
                throw new UnsupportedOperationException();
        }
    }

    public static SequenceViewFactory getCellStyle() {
        return cellStyle;
    }

    /**
     * Blurred selects MarqueeViewTwo and inset selects StreamMarqueeView. Any other cell, or none,
     * selects MarqueeViewOne.
     */
    public static BaseMarqueeView createMarquee(Context context, Stream stream) {
        return marqueeCell instanceof MarqueeCell.BlurredMarqueeCell
                ? new MarqueeViewTwo(context, stream)
                : marqueeCell instanceof MarqueeCell.InsetMarqueeCell
                ? new StreamMarqueeView(context, stream)
                : new MarqueeViewOne(context, stream);
    }

    /**
     * Fetches localized string if supported.
     *
     * @param str the text to localize
     */
    public static String getLocalizedString(String str) {
        // Lowercasing with a fixed locale keeps the lookup independent of the device language. For
        // example, "Home" becomes "home" and resolves to its resource, while an unmapped title is
        // returned unchanged.
        Integer resId = resourceIds.get(str.toLowerCase(Locale.US));
        return resId != null ? Resource.getString(resId) : str;
    }


    private static void registerScreen(Screen screen) {
        // The condition reduces to: no cell style chosen yet and the screen is a stream screen.
        if (!(cellStyle != null || !(screen instanceof Screen.StreamScreen))) {
            StreamCell cell = ((Screen.StreamScreen) screen).getStreamCell();
            if (cell instanceof StreamCell.TitleOverlayStreamCell) {
                cellStyle = new StandardSequenceViewFactory();
            } else if (cell instanceof StreamCell.InsetStreamCell) {
                cellStyle = new VideoSequenceViewFactory();
            } else if (cell instanceof StreamCell.SleekStreamCell) {
                cellStyle = new CompactStreamItemFactory();
            }
            // The marquee comes from the first stream screen processed while the cell style was
            // still unset; if that screen gives none, a later one can fill it.
            if (marqueeCell == null) {
                marqueeCell = ((Screen.StreamScreen) screen).getMarqueeCell();
            }
        } else {
            // Only the first screen of a directory type is kept.
            if (directoryScreen == null && (screen instanceof Screen.StreamDirectoryScreen || screen instanceof Screen.ShowcaseDirectoryScreen || screen instanceof Screen.CollectionsDirectoryScreen)) {
                directoryScreen = screen;
            }
        }
    }

    /**
     * Returns null when no directory screen was registered.
     */
    public static Class getDirectoryClass() {
        Class klass = null;
        if (directoryScreen instanceof Screen.StreamDirectoryScreen) {
            klass = SequenceStreamFragment.class;
        } else if (directoryScreen instanceof Screen.ShowcaseDirectoryScreen) {
            klass = ShowcaseChannelFragment.class;
        } else if (directoryScreen instanceof Screen.CollectionsDirectoryScreen) {
            klass = MarqueeStreamFragment.class;
        }
        return klass;
    }

    public static Menu.TopMenu getTopMenu() {
        return topMenu;
    }

    private static void loadScaffold() {
        Scaffold.TopMenuScaffold scaffold = (Scaffold.TopMenuScaffold) Model.getInstance().getInitData().getScaffold();
        initialScreenId = scaffold.getInitialScreen().getReferenceId();
        profileHeader = scaffold.getUserProfileView().getUserProfileHeader();
        topMenu = (Menu.TopMenu) scaffold.getMenu();
        List<Menu.MenuItem> menuItems = topMenu.getMenuItems();
        for (int i = 0; i < menuItems.size(); i += 1) {
            Screen screen = menuItems.get(i).getDestination();
            // Each child of a multi-screen is registered and mapped by its own id, and the
            // container is also mapped under its id.
            if (screen instanceof Screen.BasicMultiScreen) {
                Screen.BasicMultiScreen multiScreen = (Screen.BasicMultiScreen) screen;
                List<Screen> screenList = multiScreen.getScreens();
                for (int k = 0; k < screenList.size(); k += 1) {
                    Screen s = screenList.get(k);
                    NavigationConfig.registerScreen(s);
                    Model.getInstance().addScreenToMap(s.getId(), s);
                }
                Model.getInstance().addScreenToMap(multiScreen.getId(), screen);
            } else {
                NavigationConfig.registerScreen(screen);
                Model.getInstance().addScreenToMap(screen.getId(), screen);
            }
        }
    }

    /**
     * Keys are lowercase to match the lowercased lookup in getLocalizedString. The map is wrapped
     * so it cannot be modified after setup.
     */
    private static void initResourceMap() {
        Map<String, Integer> map = new HashMap<>();
        map.put("channel", R.string.channel);
        map.put("channels", R.string.channels);
        map.put("community", R.string.community);
        map.put("discover", R.string.discover);
        map.put("featured", R.string.featured);
        map.put("following", R.string.following);
        map.put("home", R.string.home);
        map.put("inbox", R.string.inbox);
        map.put("me", R.string.me);
        map.put("notifications", R.string.notifications);
        map.put("owner", R.string.owner);
        map.put("profile", R.string.profile);
        map.put("recent", R.string.recent);
        map.put("settings", R.string.settings);
        resourceIds = Collections.unmodifiableMap(map);
    }
}
