/*
 * Turns the extras of an incoming push message into an object. fromBundle is the only code that
 * builds one: it always copies subject and body, and copies four optional keys only when they are
 * present. The deeplink value is parsed into a nested DeepLink, whose URI authority selects a
 * DeepLinkType through the enum's case-insensitive lookup and whose path segments carry the rest
 * of the target. Apart from setSubject, nothing changes after construction.
 */
package com.daltaro.model;

import android.net.Uri;
import android.os.Bundle;

import com.daltaro.imaging.DebugLog;

import java.util.List;

public class PushNotification
{
    private static final String TAG = "Victorious:" + PushNotification.class.getSimpleName();

    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_BODY = "body";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_DEEPLINK = "deeplink";
    public static final String KEY_USER_PROFILE = "creator_profile_image_path";
    public static final String KEY_MEDIA_PREVIEW = "media_preview_image_path";

    private String subject;
    private String body;
    private String notificationId;
    private DeepLink deepLink;
    private String userProfileUrl;
    private String mediaPreviewUrl;

    /**
     * Private so that instances come only from fromBundle.
     */
    private PushNotification()
    {

    }

    /**
     * Builds a PushNotification object from Push Notification bundle.
     * Returns null if the bundle is null or empty.
     *
     * @param bundle Map of values received from the push notification.
     */
    public static PushNotification fromBundle(Bundle bundle)
    {
        // Stays null when the bundle is null or empty, so callers must check the result.
        PushNotification pushNotification = null;

        if (bundle != null && !bundle.isEmpty())
        {
            pushNotification = new PushNotification();
            // Subject and body are read without a key check; Bundle.getString returns null for a
            // missing key, so either may be null.
            pushNotification.subject = bundle.getString(PushNotification.KEY_SUBJECT);
            pushNotification.body = bundle.getString(PushNotification.KEY_BODY);

            if (bundle.containsKey(PushNotification.KEY_NOTIFICATION_ID))
            {
                pushNotification.notificationId = bundle.getString(PushNotification.KEY_NOTIFICATION_ID);
            }

            if (bundle.containsKey(PushNotification.KEY_DEEPLINK))
            {
                // The deep link is created only when the key exists; otherwise getDeepLink returns
                // null.
                pushNotification.deepLink = new DeepLink(bundle.getString(PushNotification.KEY_DEEPLINK));
            }

            if (bundle.containsKey(PushNotification.KEY_USER_PROFILE))
            {
                pushNotification.userProfileUrl = bundle.getString(PushNotification.KEY_USER_PROFILE);
            }

            if (bundle.containsKey(PushNotification.KEY_MEDIA_PREVIEW))
            {
                pushNotification.mediaPreviewUrl = bundle.getString(PushNotification.KEY_MEDIA_PREVIEW);
            }
        }
        else
        {
            // For a null bundle an empty suffix is logged, instead of calling toString on null.
            DebugLog.debug(TAG, "Invalid push notification bundle " + (bundle == null ? "" : bundle.toString()));
        }

        return pushNotification;
    }

    public String getBody()
    {
        return this.body;
    }

    public DeepLink getDeepLink()
    {
        return this.deepLink;
    }

    public String getMediaPreviewUrl()
    {
        return this.mediaPreviewUrl;
    }

    public String getNotificationId()
    {
        return this.notificationId;
    }

    public String getSubject()
    {
        return this.subject;
    }

    public String getUserProfileUrl()
    {
        return this.userProfileUrl;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public enum DeepLinkType
    {
        INBOX("inbox"),
        PROFILE("profile"),
        COMMENT("comment"),
        CONTENT("content"),
        STREAM("stream"),
        HASHTAG("hashtag"),
        DISCOVER("discover"),
        CREATEPOLL("createPoll"),
        CREATEMEDIA("createMedia"),
        CREATETEXT("createText"),
        CREATEREMIX("createRemix"),
        WEBBROWSER("webBrowser"),
        WEBCONTENT("webContent"),
        SETTINGS("settings"),
        COMPOSE("compose"),
        LOGIN("login"),
        ADDCOMMENT("addComment"),
        EDITPROFILE("editProfile"),
        PASSWORDRESET("passwordReset"),
        PASSWORDRESETTOKEN("passwordResetToken"),
        NOTIFICATIONS("notifications"),
        DEFAULT("unknown");

        private final String typeString;

        DeepLinkType(String string)
        {
            this.typeString = string;
        }

        /**
         * Returns the DeepLinkType whose type string matches the given one, ignoring case.
         *
         * @param string Type string, such as a deep link's authority.
         * @return Matching enum, or DEFAULT if none matches.
         */
        static DeepLinkType from(String string)
        {
            // Scans all values in order. A null or unmatched string matches nothing and falls
            // through to DEFAULT: "CreatePoll" matches CREATEPOLL, while "foo" gives DEFAULT. The
            // string "unknown" also maps to DEFAULT.
            DeepLinkType returnValue = DEFAULT;

            for (DeepLinkType type : DeepLinkType.values())
            {
                if (type.typeString.equalsIgnoreCase(string))
                {
                    returnValue = type;
                    break;
                }
            }

            return returnValue;
        }
    }

    public static class DeepLink
    {
        public static final String KEY_ANDROID_DEEPLINK = "android_deeplink";

        /**
         * All three are set together by init from uri; a DeepLink made through the private no-arg
         * constructor leaves them null.
         */
        DeepLinkType deepLinkType;
        List<String> segments = null;
        Uri uri;

        @SuppressWarnings("unused")
        private DeepLink()
        {

        }

        public DeepLink(String deeplink)
        {
            // Uri.parse does no validation here; a string without an authority passes null to the
            // lookup and so yields DEFAULT.
            this.uri = Uri.parse(deeplink);
            init();
        }

        public DeepLink(Uri deeplink)
        {
            this.uri = deeplink;
            init();
        }

        private void init()
        {
            this.deepLinkType = DeepLinkType.from(this.uri.getAuthority());
            this.segments = this.uri.getPathSegments();
        }

        public DeepLinkType getDeepLinkType()
        {
            return this.deepLinkType;
        }

        public List<String> getSegments()
        {
            return this.segments;
        }

        public Uri getUri()
        {
            return this.uri;
        }
    }
}
