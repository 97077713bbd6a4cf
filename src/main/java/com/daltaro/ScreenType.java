/*
 * Maps each screen to a fixed request code and to the activity and fragment classes that show it,
 * with null where a screen has no such class. Both lookups scan values() in declaration order and
 * return the first match. When several types share a class, the first declared wins:
 * fromClass(WorkspaceActivity.class) is always WORKSPACE and
 * fromClass(TopNavChannelsActivity.class) is always CHANNELS, never CHANNEL. All request codes are
 * distinct, so fromCode has at most one answer.
 */
package com.daltaro;

import android.app.Activity;
import android.app.Fragment;

import com.daltaro.activities.ContentPage;
import com.daltaro.activities.ImageSearchActivity;
import com.daltaro.activities.PollPage;
import com.daltaro.activities.SplashPage;
import com.daltaro.activities.TopNavChannelsActivity;
import com.daltaro.activities.TopNavHomeActivity;
import com.daltaro.activities.TopNavInboxActivity;
import com.daltaro.activities.TopNavProfileActivity;
import com.daltaro.activities.TopNavSettingsActivity;
import com.daltaro.activities.VideoPage;
import com.daltaro.activities.WebViewPage;
import com.daltaro.activities.WelcomePage;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.fragments.CreatePollFragment;
import com.daltaro.fragments.InboxFragment;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.SettingsContainerFragment;
import com.daltaro.fragments.ShowcaseChannelFragment;
import com.daltaro.fragments.StreamListFragment;

/**
 * The app's screens with the activity or fragment that shows them, and the request codes the
 * screens are started for (a result's request code maps back to its type through fromCode).
 */
public enum ScreenType
  {
    /**
     * Codes run 1 to 25 in declaration order, with TWITTER's set apart; no two are equal.
     */
    SPLASH(1, SplashPage.class, null),
    HOME(2, TopNavHomeActivity.class, StreamListFragment.class),
    WELCOME(3, WelcomePage.class, null),
    CONTENT_VIEW(4, ContentPage.class, null),
    VIDEO_VIEW(5, VideoPage.class, null),
    POLL_VIEW(6, PollPage.class, null),
    ANNOUNCEMENT_VIEW(7, WebViewPage.class, null),
    CREATE_POLL(8, null, CreatePollFragment.class),
    PROFILE(9, TopNavProfileActivity.class, ProfileFragment.class),
    CHANNELS(10, TopNavChannelsActivity.class, ShowcaseChannelFragment.class),
    CHANNEL(11, TopNavChannelsActivity.class, null),
    INBOX(12, TopNavInboxActivity.class, InboxFragment.class),
    SETTINGS(13, TopNavSettingsActivity.class, SettingsContainerFragment.class),
    WORKSPACE(14, WorkspaceActivity.class, null),
    IMAGE_SEARCH(15, ImageSearchActivity.class, null),
    IMAGE_REMIX_MEME(16, WorkspaceActivity.class, null),
    CAMERA(17, WorkspaceActivity.class, null),
    CAMERA_IMAGE(18, WorkspaceActivity.class, null),
    CAMERA_VIDEO(19, WorkspaceActivity.class, null),
    CAMERA_GIF(20, WorkspaceActivity.class, null),
    CROP(21, null, null),
    IN_APP_BILLING(22, null, null),
    BALLISTIC_REQUESTCODE(23, null, null),
    UPLOAD_PROGRESS_NOTIF(24, null, null),
    REFRESH(25, null, null),
    // the Twitter sign-in client's own request code: its results are handed on by this code
    TWITTER(140, null, null);

    public final int requestCode;
    public final Class<? extends Activity> activityClass;
    public final Class<? extends Fragment> fragmentClass;

    ScreenType(int requestCode, Class<? extends Activity> activityClass, Class<? extends Fragment> fragmentClass)
      {
        this.requestCode = requestCode;
        this.activityClass = activityClass;
        this.fragmentClass = fragmentClass;
      }

    /** The type shown by the given activity or fragment class, or null. */
    public static ScreenType fromClass(Class<?> klass)
      {
        for (ScreenType type : values())
          {
            // A null klass matches the first type that has a null class, which is SPLASH through
            // its fragmentClass, so fromClass(null) returns SPLASH rather than null.
            if (klass == type.fragmentClass || klass == type.activityClass)
              return type;
          }
        return null;
      }

    /** The type started with the given request code, or null. */
    public static ScreenType fromCode(int code)
      {
        for (ScreenType type : values())
          {
            // After a full scan of all 26 types, an unknown code gives null.
            if (type.requestCode == code)
              return type;
          }
        return null;
      }
  }
