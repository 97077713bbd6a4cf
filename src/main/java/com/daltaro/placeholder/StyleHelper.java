/*
 * Static helpers that apply fonts and backgrounds to views and return theme colors, icon resource
 * ids and menu icons. Most id and color getters read a fixed integer key from ThemeResources.cache
 * and, on a miss, call the matching ThemeResources fetch method, which writes under that same key,
 * so later calls skip the scaffold lookup. Icon setters, the selector drawable, the stream URL and
 * the navigation bar text color come from ThemeResources on every call without the cache. A fetch
 * that yields null stores null, which reads back as a miss, so that fetch runs again on the next
 * call.
 */
package com.daltaro.placeholder;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.Screen;

/**
 * Static accessors for theme values. Cached values are looked up by their integer key first
 * and fetched from {@link ThemeResources} when missing.
 */
public class StyleHelper
{

    private static final String TAG = "Victorious: " + StyleHelper.class.getSimpleName();

    /**
     * The typeface is set only when the font has one and the size in scaled pixels only when a
     * font is given; the text color is applied in every case, including a null font.
     */
    public static void applyFont (TextView textView, Font font, int alternativeColor)
    {
        if (font != null && font.getTypeface() != null) {
            textView.setTypeface(font.getTypeface());
        }
        if (font != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getFontSize());
        }
        textView.setTextColor(alternativeColor);
    }

    /**
     * Only solid color backgrounds are applied; null or any other Background subtype leaves the
     * view's background unchanged.
     */
    public static void applyBackground (View view, Background background)
    {
        if (background != null && background instanceof Background.SolidColorBackground) {
            view.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
        }
    }


    // Selector

    public static ColorStateList getSelectorColorStateList ()
    {
        // Key 330 is the one fetchSelectorColorStateList stores under, so after the first non-null
        // fetch the cached list is returned.
        final ColorStateList value = (ColorStateList) ThemeResources.cache.getValue(330);
        return value == null ? ThemeResources.fetchSelectorColorStateList() : value;
    }

    public static Drawable getSelectorDrawable ()
    {
        // Not cached: each call asks ThemeResources for the drawable matching the selector type,
        // which may be null.
        return ThemeResources.getSelectorDrawable();
    }



    // Navigation Bar

    public static Integer getNavBarBackgroundColor ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(170);
        return value == null ? ThemeResources.fetchNavBarBackgroundColor() : value;
    }

    public static Integer getNavBarLabelColor ()
    {
        // Delegates to the uncached scaffold lookup, so it returns the same value as
        // getNavBarTextColor.
        return getNavBarTextColorValue();
    }

    public static void setInboxIcon (ImageView inboxImageView)
    {
        // Each icon setter builds a fresh TemplateImageBinder from the scaffold menu data and
        // applies it; nothing is cached.
        ThemeResources.fetchInboxMenuIcon().applyToImageView(inboxImageView);
    }

    public static String getCreatorLogoStyle ()
    {
        return ThemeResources.scaffold.getNavigationBarAppearance().getCreatorLogoStyle();
    }



    // Side Menu

    public static void setHomeMenuIcon (MenuItem item)
    {
        ThemeResources.fetchHomeMenuIcon().applyToMenuItem(item);
    }

    public static void setChannelsMenuIcon (MenuItem item)
    {
        ThemeResources.fetchChannelsMenuIcon().applyToMenuItem(item);
    }

    public static void setProfileMenuIcon (MenuItem item)
    {
        ThemeResources.fetchProfileMenuIcon().applyToMenuItem(item);
    }

    public static void setSettingsMenuIcon (MenuItem item)
    {
        ThemeResources.fetchSettingsMenuIcon().applyToMenuItem(item);
    }

    public static void setComposeMenuIcon (MenuItem item)
    {
        ThemeResources.fetchComposeMessageIcon().applyToMenuItem(item);
    }

    public static void setFindFriendsMenuIcon (MenuItem item)
    {
        ThemeResources.fetchFindFriendsIcon().applyToMenuItem(item);
    }

    public static void setSearchMenuIcon (MenuItem item)
    {
        ThemeResources.fetchSearchSmallIcon().applyToMenuItem(item);
    }

    public static void setFindFriendsIcon (ImageView imageView)
    {
        ThemeResources.fetchFindFriendsIcon().applyToImageView(imageView);
    }

    public static void setComposeMessageIcon (ImageView imageView)
    {
        ThemeResources.fetchComposeMessageIcon().applyToImageView(imageView);
    }



    // Sequence view settings

    public static String getStreamUrl (Screen screen)
    {
        // Resolved by reflection on the screen's getStreamUrl method; throws
        // UnsupportedOperationException when the screen's class has none.
        return ThemeResources.fetchStreamUrl(screen);
    }

    public static Integer getPlayVideoIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(250);
        return value == null ? ThemeResources.fetchPlayVideoIconId() : value;
    }

    public static Integer getPollOrIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(280);
        return value == null ? ThemeResources.fetchPollOrIconId() : value;
    }

    public static Integer getPollBlankIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(260);
        return value == null ? ThemeResources.fetchPollBlankIconId() : value;
    }

    public static Integer getCreatePollIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(270);
        return value == null ? ThemeResources.fetchCreatePollIconId() : value;
    }


    // Messaging

    public static Integer getEmptyInboxIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(140);
        return value == null ? ThemeResources.fetchEmptyInboxIconId() : value;
    }

    public static Integer getUserIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(350);
        return value == null ? ThemeResources.fetchUserIconId() : value;
    }

    public static Integer getDefaultAvatarIconId ()
    {
        // Each getter must use the same key as the fetch method it falls back to, otherwise its
        // cache entry is never hit; here that is key 10, distinct from key 11 used for the
        // edit-profile button.
        final Integer value = (Integer) ThemeResources.cache.getValue(10);
        return value == null ? ThemeResources.fetchDefaultAvatarIconId() : value;
    }


    // User Profile

    public static Integer getProfileUserIconId ()
    {
        // Reads the same scaffold user icon as getUserIconId but caches it under key 290 instead
        // of 350, so the two are fetched and stored separately.
        final Integer value = (Integer) ThemeResources.cache.getValue(290);
        return value == null ? ThemeResources.fetchProfileUserIconId() : value;
    }

    public static Integer getFollowCountsBackgroundColor ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(30);
        return value == null ? ThemeResources.fetchFollowCountsBackgroundColor() : value;
    }

    public static Integer getFloatingFollowButtonIconId ()
    {
        // The fetch returns null without caching when the profile header is not the floating kind,
        // so in that case every call repeats the check.
        final Integer value = (Integer) ThemeResources.cache.getValue(60);
        return value == null ? ThemeResources.fetchFloatingFollowButtonIconId() : value;
    }

    public static Integer getFloatingFollowingButtonIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(110);
        return value == null ? ThemeResources.fetchFloatingFollowingButtonIconId() : value;
    }

    public static Integer getEditProfileButtonIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(11);
        return value == null ? ThemeResources.fetchEditProfileButtonIconId() : value;
    }

    public static Integer getFollowingButtonIconId ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(61);
        return value == null ? ThemeResources.fetchFollowingButtonIconId() : value;
    }


    // Colors

    public static Integer getTextColor ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(320);
        return value == null ? ThemeResources.fetchTextColor() : value;
    }

    public static Integer getDefaultTextColor ()
    {
        // Same key 320 and same fetch as getTextColor, so both share one cached value.
        final Integer value = (Integer) ThemeResources.cache.getValue(320);
        return value == null ? ThemeResources.fetchTextColor() : value;
    }

    public static Integer getAccentSecondaryColor ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(310);
        return value == null ? ThemeResources.fetchAccentSecondaryColor() : value;
    }

    public static Integer getBackgroundColor ()
    {
        final Integer value = (Integer) ThemeResources.cache.getValue(300);
        return value == null ? ThemeResources.fetchBackgroundColor() : value;
    }

    public static Integer getPrimaryBackgroundColor ()
    {
        // Shares key 300 and its fetch with getBackgroundColor.
        final Integer value = (Integer) ThemeResources.cache.getValue(300);
        return value == null ? ThemeResources.fetchBackgroundColor() : value;
    }

    public static Integer getNavBarTextColor ()
    {
        // Read straight from the scaffold's navigation bar appearance on each call, without the
        // cache.
        return ThemeResources.scaffold.getNavigationBarAppearance().getColorText();
    }

    public static Integer getNavBarTextColorValue ()
    {
        return ThemeResources.scaffold.getNavigationBarAppearance().getColorText();
    }
}
