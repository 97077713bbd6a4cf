/*
 * Reads theme values out of the scaffold model: icons from the top and create menus, resource ids
 * from image names and URLs via Styles, and colors partly through reflection on getter names. Each
 * fetch method that returns an id, color or color list also stores its result in the shared cache
 * under a fixed key that StyleHelper reads first; the icon binder, drawable and stream URL methods
 * store nothing. The static fields are filled when the class is first used, so the model's init
 * data and NavigationConfig must be available by then. Several fetches log through DebugLog when
 * the scaffold does not have the expected shape.
 */
package com.daltaro.placeholder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import com.daltaro.Styles;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Background;
import com.daltaro.model.ContentView;
import com.daltaro.model.Menu.MenuItem;
import com.daltaro.model.Model;
import com.daltaro.model.MultiScreenSelector;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Screen;
import com.daltaro.model.StreamHeader;
import com.daltaro.model.TemplateImage;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Extracts theme resources from the scaffold model and stores them in the cache.
 */
class ThemeResources
{

    /**
     * The scaffold reference is captured once at class initialization, so a scaffold replaced in
     * the model later is not picked up here.
     */
    final static Scaffold scaffold           = Model.getInstance().getInitData().getScaffold();
    final static MultiScreenSelector selector = scaffold.getSelector();
    /**
     * Top menu items searched by identifier for the Home, Channels, Inbox and Profile entries;
     * createMenuItems holds the create sheet entries such as Create Poll.
     */
    final static List<MenuItem> menuItems  = NavigationConfig.getTopMenu().getMenuItems();
    final static List<MenuItem> createMenuItems = scaffold.getCreateSheet().getMenuItems();
    private final static String TAG          = ThemeResources.class.getSimpleName();

    /**
     * Shared with StyleHelper, which reads through getValue; the fetch methods below write through
     * cacheValue.
     */
    static final ResourceCache cache = new ResourceCache();


    static TemplateImageBinder fetchProfileMenuIcon ()
    {
        // Each icon fetch builds a new TemplateImageBinder from the matching menu item's icon;
        // binders are not cached.
        final MenuItem profileMenuItem = findMenuItem("Menu Profile", menuItems);
        return new TemplateImageBinder(profileMenuItem.getIcon());
    }

    static TemplateImageBinder fetchComposeMessageIcon ()
    {
        // The inbox destination is expected to be a BasicMultiScreen containing an InboxScreen; a
        // mismatch is logged, then the cast and lookup proceed.
        final Screen menuScreen = findMenuItem("Menu Inbox", menuItems).getDestination();
        if (!(menuScreen instanceof Screen.BasicMultiScreen))
        {
            DebugLog.error(TAG, "getInboxComposeMessageIcon() expected BasicMultiScreen, got: " +
                    menuScreen.getClass().getSimpleName());
        }
        final Screen.InboxScreen inboxScreen = findInboxScreen((Screen.BasicMultiScreen) menuScreen);
        if (inboxScreen == null)
        {
            DebugLog.error(TAG, "getInboxEmptyInboxIconId() expected InboxScreen but none was provided");
        }
        return new TemplateImageBinder(inboxScreen.getComposeMessageIcon());
    }

    static TemplateImageBinder fetchFindFriendsIcon ()
    {
        // The profile menu item's destination is expected to be a CurrentUserProfileScreen, which
        // supplies the find-friends icon.
        final Screen menuScreen = findMenuItem("Menu Profile", menuItems).getDestination();
        if (!(menuScreen instanceof Screen.CurrentUserProfileScreen))
        {
            DebugLog.error(TAG, "getNavBarFindFriendsIcon() expected CurrentUserProfileScreen, got: " +
                    menuScreen.getClass().getSimpleName());
        }
        final TemplateImage findFriendsIcon = ((Screen.CurrentUserProfileScreen) menuScreen).getFindFriendsIcon();
        return new TemplateImageBinder(findFriendsIcon);
    }

    static TemplateImageBinder fetchChannelsMenuIcon ()
    {
        final MenuItem channelsMenuItem = findMenuItem("Menu Channels", menuItems);
        return new TemplateImageBinder(channelsMenuItem.getIcon());
    }

    static TemplateImageBinder fetchHomeMenuIcon ()
    {
        final MenuItem menuItem = findMenuItem("Menu Home", menuItems);
        return new TemplateImageBinder(menuItem.getIcon());
    }

    static TemplateImageBinder fetchInboxMenuIcon ()
    {
        final MenuItem menuItem = findMenuItem("Menu Inbox", menuItems);
        return new TemplateImageBinder(menuItem.getIcon());
    }

    static TemplateImageBinder fetchSearchSmallIcon ()
    {
        // Follows the same inbox path as fetchComposeMessageIcon but takes the small search icon.
        final Screen menuItemDestination = findMenuItem("Menu Inbox", menuItems).getDestination();
        if (!(menuItemDestination instanceof Screen.BasicMultiScreen))
        {
            DebugLog.error(TAG, "getInboxEmptyInboxIconId(): Expected BasicMultiScreen, got: " +
                    menuItemDestination.getClass().getSimpleName());
        }
        final Screen.InboxScreen inboxScreen = findInboxScreen((Screen.BasicMultiScreen) menuItemDestination);
        if (inboxScreen == null)
        {
            DebugLog.error(TAG, "getInboxEmptyInboxIconId() expected InboxScreen but none was provided");
        }
        return new TemplateImageBinder(inboxScreen.getSearchSmallIcon());
    }

    static TemplateImageBinder fetchSettingsMenuIcon ()
    {
        final MenuItem profileMenuItem = findMenuItem("Menu Profile", menuItems);
        // The settings icon is among the profile item's accessory menu items; null is returned
        // when no accessory has the Menu Settings identifier.
        for (MenuItem menuItem : profileMenuItem.getAccessoryScreenMenuItems())
        {
            if (menuItem.getIdentifier().equals("Menu Settings"))
            {
                return new TemplateImageBinder(menuItem.getIcon());
            }
        }
        return null;
    }


    static Integer fetchFollowingButtonIconId ()
    {
        // The resource name joins the cell-style prefix and a fixed suffix, for example
        // "a_profile_button_following" when the cell style is StandardSequenceViewFactory.
        final Integer value = Styles.getImageResourceId(getStylePrefix() + "profile_button_following");
        cache.cacheValue(61, value);
        return value;
    }

    static Integer fetchEditProfileButtonIconId ()
    {
        final Integer value = Styles.getImageResourceId(getStylePrefix() + "profile_button_edit");
        cache.cacheValue(11, value);
        return value;
    }

    static Integer fetchFloatingFollowingButtonIconId ()
    {
        // Only a FloatingProfileHeader has floating buttons; for any other header this returns
        // null and stores nothing, so StyleHelper fetches again next time.
        if (scaffold.getUserProfileView().getUserProfileHeader() instanceof StreamHeader.FloatingProfileHeader)
        {
            final Integer value = Styles.getImageResourceId(((StreamHeader.FloatingProfileHeader) scaffold
                    .getUserProfileView().getUserProfileHeader()).getUserFollowingFloatingButton().getImageUrl());
            cache.cacheValue(110, value);
            return value;
        }
        else
        {
            return null;
        }
    }

    static Integer fetchFloatingFollowButtonIconId ()
    {
        if (scaffold.getUserProfileView().getUserProfileHeader() instanceof StreamHeader.FloatingProfileHeader)
        {
            final Integer value = Styles.getImageResourceId(((StreamHeader.FloatingProfileHeader) scaffold
                    .getUserProfileView().getUserProfileHeader()).getUserFollowFloatingButton().getImageUrl());
            cache.cacheValue(60, value);
            return value;
        }
        else
        {
            return null;
        }
    }

    static Integer fetchProfileUserIconId ()
    {
        final String userIconUrl = scaffold.getUserProfileView().getUserIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(userIconUrl);
        cache.cacheValue(290, value);
        return value;
    }

    static Integer fetchFollowCountsBackgroundColor ()
    {
        // Read directly through getColor, unlike the reflective color lookups below.
        final Integer value = scaffold.getUserProfileView().getFollowCountsBackground().getColor();
        cache.cacheValue(30, value);
        return value;
    }

    static Integer fetchUserIconId ()
    {
        final String userIconUrl = scaffold.getUserProfileView().getUserIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(userIconUrl);
        cache.cacheValue(350, value);
        return value;
    }

    static Integer fetchEmptyInboxIconId ()
    {
        final Screen menuItemDestination = findMenuItem("Menu Inbox", menuItems).getDestination();
        if (!(menuItemDestination instanceof Screen.BasicMultiScreen))
        {
            DebugLog.error(TAG, "getInboxEmptyInboxIconId(): Expected BasicMultiScreen, got: " +
                    menuItemDestination.getClass().getSimpleName());
        }
        final Screen.InboxScreen inboxScreen = findInboxScreen((Screen.BasicMultiScreen) menuItemDestination);
        if (inboxScreen == null)
        {
            DebugLog.error(TAG, "getInboxEmptyInboxIconId() expected InboxScreen but none was provided");
        }
        final String emptyInboxIconUrl = inboxScreen.getEmptyInboxIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(emptyInboxIconUrl);
        cache.cacheValue(140, value);
        return value;
    }

    static Integer fetchCreatePollIconId ()
    {
        // Looked up in the create sheet menu rather than the top menu.
        final MenuItem createPollMenuItem = findMenuItem("Create Poll", createMenuItems);
        final String createPollImageUrl = createPollMenuItem.getIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(createPollImageUrl);
        cache.cacheValue(270, value);
        return value;
    }

    static Integer fetchPollOrIconId ()
    {
        final ContentView contentViewType = scaffold.getContentView();
        if (!(contentViewType instanceof ContentView.StandardContentView))
        {
            DebugLog.error(TAG, "getPollOrIconIdInternal() expected StandardContentView, got: " +
                contentViewType.getClass().getSimpleName());
        }
        final ContentView.StandardContentView contentView = (ContentView.StandardContentView) contentViewType;
        final Integer value = Styles.getImageResourceId(contentView.getOrIcon().getImageUrl());
        cache.cacheValue(280, value);
        return value;
    }

    static Integer fetchPlayVideoIconId ()
    {
        // Taken from the content view's play-video icon without the type check fetchPollOrIconId
        // makes.
        final String videoIconUrl = scaffold.getContentView().getPlayVideoIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(videoIconUrl);
        cache.cacheValue(250, value);
        return value;
    }

    static Integer fetchPollBlankIconId ()
    {
        // For example "c_poll_blank" when the cell style is VideoSequenceViewFactory, or just
        // "poll_blank" when none of the known factories is set.
        String name = getStylePrefix() + "poll_blank";
        final Integer value = Styles.getImageResourceId(name);
        cache.cacheValue(260, value);
        return value;
    }

    static Integer fetchDefaultAvatarIconId ()
    {
        final String iconUrl = scaffold.getUserProfileView().getDefaultAvatarIcon().getImageUrl();
        final Integer value = Styles.getImageResourceId(iconUrl);
        cache.cacheValue(10, value);
        return value;
    }

    // Colors

    static Integer fetchTextColor ()
    {
        // The color is read by reflection through getColorText on the selector's runtime class; a
        // missing getter throws UnsupportedOperationException, and a failing call yields null,
        // which is then cached.
        final Integer value = (Integer) invokeGetter(findGetter(selector.getClass(), "colorText"), selector);
        cache.cacheValue(320, value);
        return value;
    }

    static Integer fetchAccentSecondaryColor ()
    {
        final Integer value = (Integer) invokeGetter(findGetter(selector.getClass(), "colorAccentSecondary"), selector);
        cache.cacheValue(310, value);
        return value;
    }

    static Integer fetchBackgroundColor ()
    {
        final Background screenBackground = selector.getBackground();
        // resolveBackgroundColor reflects on getColor of whatever Background subtype the selector
        // has.
        final Integer value = resolveBackgroundColor(screenBackground);
        cache.cacheValue(300, value);
        return value;
    }

    static Integer fetchNavBarBackgroundColor ()
    {
        // The navigation bar appearance's background goes through the same reflective color
        // lookup.
        final Integer value = resolveBackgroundColor(scaffold.getNavigationBarAppearance().getBackground());
        cache.cacheValue(170, value);
        return value;
    }

    // Selector drawable

    static Drawable getSelectorDrawable ()
    {
        Drawable drawable = null;
        // Basic and text-bar selectors share the basic drawable, rounded selectors get the rounded
        // one, and any other selector type yields null; the result is not cached.
        if (selector instanceof MultiScreenSelector.BasicMultiScreenSelector
                || selector instanceof MultiScreenSelector.TextBarScreenSelector)
        {
            drawable = Styles.getBasicSelectorDrawable();
        }
        else if (selector instanceof MultiScreenSelector.RoundedMultiScreenSelector)
        {
            drawable = Styles.getRoundedSelectorDrawable();
        }
        return drawable;
    }

    static ColorStateList fetchSelectorColorStateList ()
    {
        ColorStateList colorStateList = null;
        if (selector instanceof MultiScreenSelector.BasicMultiScreenSelector
                || selector instanceof MultiScreenSelector.TextBarScreenSelector)
        {
            colorStateList = Styles.getBasicSelectorColors();
        }
        else if (selector instanceof MultiScreenSelector.RoundedMultiScreenSelector)
        {
            colorStateList = Styles.getRoundedSelectorColors();
        }
        // Stored even when null, which StyleHelper reads as a miss, so an unmatched selector type
        // is resolved again on each call.
        cache.cacheValue(330, colorStateList);
        return colorStateList;
    }

    // Stream url

    static String fetchStreamUrl (Screen screen)
    {
        // The getter is looked up on the screen's runtime class on every call, and the result is
        // not cached.
        return (String) invokeGetter(findGetter(screen.getClass(), "streamUrl"), screen);
    }


    // Helpers

    private static Method findGetter (Class targetClass, String property)
    {
        // Builds the getter name by prefixing "get" and upper-casing the property's first letter,
        // so "colorText" becomes "getColorText"; the property must be non-empty, since index 3
        // must exist. The first public method with that name, inherited ones included, is returned
        // regardless of parameters; if none exists, UnsupportedOperationException is thrown.
        StringBuilder capsPropertyName = new StringBuilder("get");
        capsPropertyName.append(property);
        capsPropertyName.setCharAt(3, Character.toUpperCase(capsPropertyName.charAt(3)));

        for (Method method : targetClass.getMethods())
        {
            if (method.getName().equals(capsPropertyName.toString()))
            {
                return method;
            }
        }

        throw new UnsupportedOperationException(
                targetClass.getName() + " does not contain property: " + property);
    }

    /**
     * Calls the getter with no arguments; access and invocation failures print a stack trace and
     * return null instead of propagating, as does a null getter.
     */
    private static Object invokeGetter (Method getter, Object target)
    {
        Object result = null;
        if (getter != null)
        {
            try
            {
                result = getter.invoke(target);
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }

    private static Integer resolveBackgroundColor (Background background)
    {
        // Works for any Background subtype with a public getColor; otherwise findGetter throws.
        return (Integer) invokeGetter(findGetter(background.getClass(), "color"), background);
    }

    private static Screen.InboxScreen findInboxScreen (Screen.BasicMultiScreen menuItemDestination)
    {
        // Returns the first InboxScreen among the multi-screen's children, or null when there is
        // none.
        for (Screen screen : menuItemDestination.getScreens())
        {
            if (screen instanceof Screen.InboxScreen)
            {
                return (Screen.InboxScreen) screen;
            }
        }
        return null;
    }

    private static MenuItem findMenuItem (String identifier, List<MenuItem> menuItems)
    {
        // Matches identifiers exactly and returns the first match; when none matches, the error is
        // logged and null is returned.
        for (MenuItem menuItem : menuItems)
        {
            if (menuItem.getIdentifier().equals(identifier))
            {
                return menuItem;
            }
        }
        DebugLog.error(TAG, "Screen " + identifier + "not found");
        return null;
    }

    private static String getStylePrefix ()
    {
        // Maps the configured cell style factory to a resource name prefix: standard "a_", video
        // "c_", compact "d_", and the empty string for any other or null style.
        String prefix = "";
        final SequenceViewFactory cellStyle = NavigationConfig.getCellStyle();
        if (cellStyle instanceof StandardSequenceViewFactory)
        {
            prefix = "a_";
        }
        else if (cellStyle instanceof VideoSequenceViewFactory)
        {
            prefix = "c_";
        }
        else if (cellStyle instanceof CompactStreamItemFactory)
        {
            prefix = "d_";
        }
        return prefix;
    }

}
