/*
 * Static helpers used across the app's screens. ScreenType values carry the fragment class,
 * activity class and request code used to build fragments and explicit intents. Login checks come
 * from the Model singleton and lead either to a login screen or to a login dialog. Share, repost
 * and remix flows pair network requests from Requests with events on AnalyticsTracker instances.
 * Other helpers format relative times, durations and counts, match mentions and hashtags, handle
 * temp image and video files, EXIF rotation and cropping through an external app, and query
 * MediaStore. The class keeps no mutable state of its own; its fields are constant class names.
 */
package com.daltaro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Display;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.ModernLoginAndRegistrationPage;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.fragments.ContentActionSheet;
import com.daltaro.fragments.CreateProfileFragment;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.fragments.EditProfileFragment;
import com.daltaro.fragments.ForgotPasswordFragment;
import com.daltaro.fragments.LoginFragment;
import com.daltaro.fragments.LoginOptionsFragment;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.SignUpFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Asset;
import com.daltaro.model.LocalNotification;
import com.daltaro.model.LoginAndRegistrationView;
import com.daltaro.model.MediaType;
import com.daltaro.model.Message;
import com.daltaro.model.Model;
import com.daltaro.model.Node;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.Screen;
import com.daltaro.model.Sequence;
import com.daltaro.placeholder.NavigationConfig;
import com.daltaro.model.Tracking;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.video.AssetDownloader;
import com.daltaro.view.SequenceRenderer;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.bc.Wrapper;
import com.evlalio.net.RemoteException;
import com.evlalio.util.IO;
import com.evlalio.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds only static members and extends Utils, from which getNodesForSequence takes its isEmpty
 * check.
 */
public class VictoriousHelper extends Utils
{

    /**
     * Tag for the login-options dialog; showLoginDialogWithIntent looks it up so that only one
     * instance is shown at a time.
     */
    public static final String loginFragmentTag = LoginOptionsFragment.class.getName();

    /**
     * Fully qualified class names of the login, sign-up, profile and action-sheet fragments,
     * computed once when the class loads, for use wherever a class name string is needed.
     */
    public static final String signUpFragmentClassName = SignUpFragment.class.getName();
    public static final String loginFragmentClassName = LoginFragment.class.getName();
    public static final String createProfileFragmentClassName = CreateProfileFragment.class.getName();
    public static final String contentActionSheetClassName = ContentActionSheet.class.getName();
    public static final String editProfileFragmentClassName = EditProfileFragment.class.getName();
    public static final String forgotPasswordFragmentClassName = ForgotPasswordFragment.class.getName();

    /**
     * The caller picks T, so the unchecked cast at instantiation fails only when the caller
     * assigns the result. The chosen class needs a public no-argument constructor for newInstance
     * to work.
     */
    public static <T extends Fragment> T createFragment(ScreenType screenType)
    {
        // Only screen types that carry a fragment class can build a fragment; the others fail at
        // once with IllegalArgumentException.
        if (screenType.fragmentClass == null)
        {
            throw new IllegalArgumentException(screenType + " enum does not represent a Fragment.");
        }

        try
        {
            // The channels directory is shown by the fragment for the template's directory screen type.
            Class<?> directory = screenType == ScreenType.CHANNELS ? NavigationConfig.getDirectoryClass() : null;
            // Falls back to the enum's own fragment class when the type is not CHANNELS or when no
            // directory class is configured.
            T fragment = (T) (directory != null ? directory : screenType.fragmentClass).newInstance();
            Bundle args = new Bundle();
            // Stores the ScreenType itself under "action", so the fragment can read back which
            // screen it was built for.
            args.putSerializable("action", screenType);
            fragment.setArguments(args);
            return fragment;
        }
        catch (IllegalAccessException e)
        {
            DebugLog.error("Victorious:Helper", "Error creating fragment.", e);
            throw new RuntimeException(e);
        }
        catch (InstantiationException e)
        {
            DebugLog.error("Victorious:Helper", "Error creating fragment.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds the fragment through createFragment, so it already carries the "action" argument, and
     * then sets the screen id. T must be a BaseFragment for setScreenId to exist.
     */
    public static <T extends BaseFragment> T createFragmentWithArgs(ScreenType screenType,
                                                                    String screenId)
    {
        T fragment = createFragment(screenType);
        fragment.setScreenId(screenId);
        return fragment;
    }

    public static void startScreen(Context context, ScreenType screenType)
    {
        // Starts the activity with a bare explicit intent: no extras, no data and no flags.
        context.startActivity(new Intent(context, screenType.activityClass));
    }

    /**
     * Same as startScreenWithFlags with flags 0, so none of the given intent's flags carry over.
     */
    public static void startScreenWithIntent(Context context,
                                             ScreenType screenType,
                                             Intent i)
    {
        startScreenWithFlags(context, screenType, i, 0);
    }

    public static void startScreenWithFlags(Context context,
                                            ScreenType screenType,
                                            Intent i,
                                            int flags)
    {
        // Only the data URI and extras are copied from i. Its action, component and flags are
        // dropped in favour of the screen's activity class.
        Intent intent = new Intent(context, screenType.activityClass);
        intent.setData(i.getData());
        intent.putExtras(i);
        // setFlags replaces the flags rather than adding to them, so passing 0 leaves the new
        // intent with none.
        intent.setFlags(flags);
        context.startActivity(intent);
    }

    public static void startScreenWithSequence(Context context, ScreenType screenType, Sequence sequence)
    {
        Intent intent = new Intent(context, screenType.activityClass);
        intent.putExtra("sequence", sequence);
        context.startActivity(intent);
    }

    /**
     * The intent built here only carries the two extras; startScreenWithIntent copies them into a
     * fresh intent for the same activity class.
     */
    public static void openWithComments(Activity activity,
                                        ScreenType screenType,
                                        Sequence sequence)
    {
        Intent intent = new Intent(activity, screenType.activityClass);
        intent.putExtra("open_comments", true);
        intent.putExtra("sequence", sequence);
        startScreenWithIntent(activity, screenType, intent);
    }

    public static void replaceFragment(Activity current, Fragment newFragment)
    {
        // Runs queued transactions first, so that a fragment whose add was committed but not yet
        // executed reports isAdded() as true.
        current.getFragmentManager().executePendingTransactions();

        // Skips the replace when the same instance is already attached, because a fragment
        // instance cannot be added to the manager twice.
        if (!newFragment.isAdded())
        {
            current.getFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, newFragment)
                    .addToBackStack(null).commit();
        }
    }

    /**
     * Always logs the selection event first. It then logs either a success event, with a
     * share-tracking ping, or a failure event with an error message, depending on whether the
     * first node has a share URL.
     */
    public static void shareSequence(Activity activity, Sequence sequence)
    {
        AnalyticsEvent event;
        AnalyticsTracker tracker = createTrackingEvent();
        // logEventAndClear empties the tracker after the selection event, so the outcome event
        // below starts from fresh params. That is why the page param is added again on the success
        // path.
        tracker.addPageParam(AnalyticsParam.Context)
                .logEventAndClear(AnalyticsEvent.UserDidSelectShare);

        String shareUrl = getShareUrl(sequence);
        if (shareUrl != null)
        {
            shareText(activity, sequence.getName(), shareUrl);
            tracker.addPageParam(AnalyticsParam.Context);
            event = AnalyticsEvent.UserDidShare;
            // The share ping goes out right after the chooser is opened, not after the user picks
            // a target.
            Requests.sendTrackingPingWithStreamId(sequence.getTracking().getShare(), sequence.getStreamId());
        }
        else
        {
            String message = "Sharing failed on sequence: " + sequence.toString();
            DebugLog.error("Victorious:Helper", message);
            Toast.makeText(activity, R.string.share_error, Toast.LENGTH_LONG).show();
            event = AnalyticsEvent.UserShareDidFail;
            tracker.addParam(AnalyticsParam.ErrorMessage, message);
        }
        tracker.logEventWithParams(event);
    }

    public static void repostSequenceDefault(final Activity activity, Sequence sequence)
    {
        repostSequence(activity, sequence, null);
    }

    /**
     * When logged out, shows the login prompt with a REPOST tracking ping and logs UserDidRepost
     * with the sequence id, without sending any request. When logged in, reposts the first node.
     * The sequence must have at least one node, or get(0) throws.
     */
    public static void repostSequence(final Activity activity, Sequence sequence, final ApiCallback<Object> callback)
    {
        Model model = Model.getInstance();

        if (!model.isLoggedIn())
        {
            showLoginDialogWithTracking(activity.getFragmentManager(), R.string.msg_register_repost, TrackingRequest.Origin.REPOST);
            createTrackingEvent()
                    .addParam(AnalyticsParam.SequenceId, sequence.getId())
                    .logEventWithParams(AnalyticsEvent.UserDidRepost);
        }
        else
        {

            ApiCallback<Object> repostListener = new ApiCallback<Object>()
            {
                @Override
                public void onSuccess(Object response)
                {
                    Toast.makeText(activity, Resource.getString(R.string.msg_repost_success), Toast.LENGTH_LONG).show();
                    if (callback != null)
                    {
                        // The optional callback is told only about success. On failure it is not
                        // called, and the user sees a toast instead.
                        callback.onSuccess(response);
                    }
                }

                @Override
                public void onFailure(ServiceException error)
                {
                    logRequestError(error);
                    Toast.makeText(activity, Resource.getString(R.string.msg_repost_failure), Toast.LENGTH_LONG).show();
                }
            };
            Requests.repost(repostListener, sequence.getNodes().get(0).getId());
        }
    }

    /**
     * Video sequences download their best asset and open the workspace when the download
     * completes. Every other category remixes the renderer's current preview image at once.
     * Logged-out users only get the login prompt, with a REMIX tracking ping.
     */
    public static void remixSequence(final Activity activity, final Sequence sequence, SequenceRenderer renderer, final boolean isGif)
    {
        Model model = Model.getInstance();

        FragmentManager fragmentManager = activity.getFragmentManager();

        if (!model.isLoggedIn())
        {
            showLoginDialogWithTracking(fragmentManager, R.string.msg_register_remix, TrackingRequest.Origin.REMIX);
        }
        else
        {
            createTrackingEvent()
                    .addPageParam(AnalyticsParam.Context)
                    .logEventWithParams(AnalyticsEvent.UserDidSelectRemix);

            if (sequence.getCategoryType().equals(Sequence.Type.VIDEO))
            {
                AssetDownloader assetDownloader = new AssetDownloader(activity);
                final String fileName;
                try
                {
                    // getAssetsForSequence returns an empty list when the sequence has no nodes.
                    // An IOException from the downloader ends the remix with only a log line, and
                    // no toast is shown.
                    fileName = assetDownloader.downloadBestAsset(getAssetsForSequence(sequence));
                }
                catch (IOException error)
                {
                    DebugLog.error("Victorious:Helper", "No asset has been found for the remix");
                    return;
                }
                // The loading toast is shown only after a download has started, so the user knows
                // the workspace will open later.
                Toast.makeText(activity, R.string.msg_dialog_loading, Toast.LENGTH_LONG).show();

                // The receiver waits for this download's completion, then opens the workspace from
                // the activity that asked for the remix.
                activity.registerReceiver(new VideoDownloadReceiver(fileName, activity, sequence, isGif, assetDownloader.getDownloadId()),
                                          new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            }
            else
            {
                try
                {
                    // The cast throws when the preview is some other drawable type; the catch
                    // below sends that case to the same "still loading" toast as a null drawable
                    // or null bitmap.
                    BitmapDrawable drawable =
                            (BitmapDrawable) renderer.getPreviewBitmap();
                    if (drawable != null)
                    {
                        Bitmap bitmap = drawable.getBitmap();
                        if (bitmap != null)
                        {
                            // The preview is written to a JPEG in the app's media directory, and
                            // that file is what the workspace opens in image-remix mode.
                            File tempFile = saveBitmapToTempFile(bitmap);
                            WorkspaceActivity.launch(activity, tempFile, sequence, ScreenType.WORKSPACE.requestCode, MediaCreationMode.IMAGE_REMIX);
                            // Returning here is what skips the "still loading" toast when the
                            // bitmap was found.
                            return;
                        }
                    }
                }
                catch (ClassCastException ignored)
                {
                    DebugLog.error("Victorious:Helper", "SequenceRenderer preview was not a BitmapDrawable");
                }
                Toast.makeText(activity, Resource.getString(R.string.msg_content_still_loading), Toast.LENGTH_LONG).show();
            }
        }
    }

    public static void sendEmailTo(Activity activity, String email)
    {
        // The string is parsed as given, so it must already contain its scheme, for example
        // mailto:name@host.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(email));
        activity.startActivity(intent);
    }

    public static void shareText(Activity activity, String subject, String text)
    {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, subject);
        share.putExtra(Intent.EXTRA_TEXT, text);
        // Wrapping the intent in a chooser makes the system show the app picker every time, titled
        // with the share string.
        activity.startActivity(Intent.createChooser(share, Resource.getString(R.string.share)));
    }

    public static void showLoginDialog(FragmentManager fragmentManager, int messageResId)
    {
        String message = Resource.getString(messageResId);
        // Passes no intent, so the dialog never gets the password-reset deep-link flag through
        // this path.
        showLoginDialogWithIntent(fragmentManager, message, null);
    }

    public static void showLoginDialogWithTracking(FragmentManager fragmentManager,
                                                   int messageResId,
                                                   TrackingRequest.Origin origin)
    {
        showLoginDialog(fragmentManager, messageResId);
        // Sends a registration-start tracking ping with the session length and origin. The account
        // type is UNKNOWN because no login method has been chosen yet.
        Requests.sendTrackingPingForLogin(Model.getInstance().getInitData().getTracking().getRegistrationStart(),
                BaseActivity.getSessionDuration(),
                origin,
                TrackingRequest.AccountType.UNKNOWN);
    }

    /**
     * With the modern flow, starts ModernLoginAndRegistrationPage from the app context in a new
     * task and ignores message and intent. Otherwise it shows LoginOptionsFragment as a dialog, unless
     * one with the same tag is already added.
     */
    public static void showLoginDialogWithIntent(FragmentManager fragmentManager, String message, Intent intent)
    {
        if (isModernLoginEnabled())
        {
            Context context = AppToolkit.getInstance().getContext();
            Intent loginIntent = new Intent(context, ModernLoginAndRegistrationPage.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
        else
        {
            Bundle args = new Bundle();
            // The message is put into the arguments even when the dialog is later skipped because
            // one is already showing.
            args.putString("register_msg", message);
            Fragment f = fragmentManager.findFragmentByTag(loginFragmentTag);
            if (f != null && f.isAdded())
            {
                DebugLog.debug("Victorious:Helper", "Login fragment already added");
            }
            else
            {
                LoginOptionsFragment loginFragment = new LoginOptionsFragment();
                // The deep-link flag is copied only when the intent has extras, and it defaults to
                // false when the extra is missing.
                if (intent != null && intent.getExtras() != null)
                {
                    args.putBoolean("deeplink_password_reset", intent.getBooleanExtra("deeplink_password_reset", false));
                }
                loginFragment.setArguments(args);
                loginFragment.show(fragmentManager, loginFragmentTag);
            }
        }
    }

    public static boolean isModernLoginEnabled()
    {
        // The modern flow is chosen purely by the runtime type of the scaffold's
        // login-and-registration view.
        return Model.getInstance().getInitData().getScaffold().getLoginAndRegistrationView() instanceof LoginAndRegistrationView.ModernLoginAndRegistrationFlow;
    }

    public static void showUserFragment(FragmentManager fragmentManager, User user)
    {
        Bundle args = new Bundle();
        args.putSerializable("user", user);
        Fragment profileFrag = new ProfileFragment();
        profileFrag.setArguments(args);
        // Replaces whatever is in fragment_container and adds to the back stack, so Back returns
        // to the previous screen.
        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, profileFrag)
                .addToBackStack(null).commit();
    }

    /**
     * The one-element array lets the callback store the result. Only the first matching
     * user is shown; an empty or null result does nothing.
     */
    public static void showUserById(final FragmentManager fragmentManager, String userId)
    {
        final User[] user = new User[1];
        // The callback gets the array and the manager; the array's single slot is where it keeps
        // the user it found.
        ApiCallback<List<User>> responseHandler = new UserLookupCallback(user, fragmentManager);

        // The request is asynchronous: this method returns before any user is found, and the
        // profile is shown later from the callback.
        Requests.getUsers(responseHandler, userId);
    }

    public static void hideKeyboard(Context c, EditText view)
    {
        // A null view is ignored, so callers can pass a field that may not be bound yet.
        if (view == null)
        {
            return;
        }

        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is cleared before hiding, so the field does not keep a focused state with the
        // keyboard gone.
        view.clearFocus();
        // HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showKeyboard(Context c, EditText view)
    {
        InputMethodManager imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT asks for the keyboard without forcing it, so the system may decline.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Links the clickable text in a {@link android.widget.TextView}.
     *
     * @param textView The TextView to be linked.
     */
    public static void linkify(TextView textView)
    {
        // Only web URLs become links; emails, phone numbers and map addresses are left as plain
        // text.
        Linkify.addLinks(textView, Linkify.WEB_URLS);
    }

    /**
     * Matches "@{id:name}" tokens. Group 1 is the numeric id and group 2 is the text up to the
     * first closing brace. For "hi @{42:abc} there", group 1 is "42" and group 2 is "abc". The
     * pattern is compiled again on every call.
     */
    public static Matcher matchUserMentions(String text)
    {
        Pattern pattern = Pattern.compile("@\\{([0-9]+):(.*?)\\}");
        return pattern.matcher(text);
    }

    public static Matcher matchHashtags(CharSequence text)
    {
        // The first alternative includes the whitespace before the "#", so for "go #tag" the match
        // is " #tag" and callers must trim it. A hashtag needs at least one letter or digit after
        // any word characters: "#_a" matches, "#__" does not.
        Pattern pattern = Pattern.compile("\\s#\\w*[a-zA-Z0-9]+|^#\\w*[a-zA-Z0-9]+");
        return pattern.matcher(text);
    }

    public static Matcher matchZeroWidthSpans(String text)
    {
        Pattern pattern = Pattern.compile("\u200b.*?\u200b");
        return pattern.matcher(text);
    }

    /**
     * Returns null for non-positive timestamps. The absolute difference means future times are
     * worded the same as past ones. Each unit is the difference divided by that unit's length,
     * truncated: 90,000 ms gives 1 minute, 20 days gives 2 weeks, and 29 days gives 4 weeks.
     */
    public static String formatRelativeTime(long timestamp, long now)
    {
        if (timestamp <= 0)
        {
            return null;
        }

        int resId;
        long amount;

        long diff = Math.abs(now - timestamp);

        // Anything under 15 seconds is shown as "now" rather than as a count of seconds.
        if (diff < 15 * 1000)
        {
            return Resource.getString(R.string.now);
        }
        else
        {
            if (diff < 60 * 1000)
            {
                resId = R.string.x_seconds;
                amount = diff / 1000;
            }
            else
            {
                if (diff < 60 * 60 * 1000)
                {
                    amount = diff / (60 * 1000);
                    resId = R.string.x_minutes;
                }
                else
                {
                    if (diff < 24 * 60 * 60 * 1000)
                    {
                        amount = diff / (60 * 60 * 1000);
                        resId = R.string.x_hours;
                    }
                    else
                    {
                        // The long literals keep these products out of int range: 30 * 24 * 60 *
                        // 60 * 1000 is 2,592,000,000, which would overflow int.
                        if (diff < 7L * 24 * 60 * 60 * 1000)
                        {
                            amount = diff / (24 * 60 * 60 * 1000);
                            resId = R.string.x_days;
                        }
                        else
                        {
                            if (diff < 30L * 24 * 60 * 60 * 1000)
                            {
                                amount = diff / (7L * 24 * 60 * 60 * 1000);
                                resId = R.string.x_weeks;
                            }
                            else
                            {
                                // The year unit is 31558464000 ms. Differences from 30 days up to
                                // that point are counted in 30-day months.
                                if (diff < 31558464000L)
                                {
                                    amount = diff / (30L * 24 * 60 * 60 * 1000);
                                    resId = R.string.x_months;
                                }
                                else
                                {
                                    amount = diff / 31558464000L;
                                    resId = R.string.x_years;
                                }
                            }
                        }
                    }
                }
            }
        }

        // The chosen plural-style string is formatted with the truncated amount as its argument.
        return Resource.getString(resId, amount);
    }

    public static String formatTimeAgo(long timestamp)
    {
        return formatRelativeTime(timestamp, System.currentTimeMillis());
    }

    /**
     * Splits milliseconds into hours, minutes and seconds, dropping any sub-second remainder. For
     * example, 3,725,000 ms becomes 1 h, 2 min, 5 s and uses the hours format; 65,000 ms becomes 1
     * min, 5 s in the minutes format.
     */
    public static String formatTimestamp(long millis)
    {
        long hours;
        long minutes;

        if (millis >= 60 * 60 * 1000)
        {
            hours = millis / (60 * 60 * 1000);
            millis -= hours * (60 * 60 * 1000);
        }
        else
        {
            hours = 0;
        }

        if (millis >= 60 * 1000)
        {
            minutes = millis / (60 * 1000);
            millis -= minutes * (60 * 1000);
        }
        else
        {
            minutes = 0;
        }

        long seconds = millis / 1000;
        // A negative input fails both threshold checks, so hours and minutes stay 0 and the
        // seconds are returned as a bare number: -5000 gives "-5". Values such as -500 truncate to
        // 0 seconds and fall through to "0:00"-style formatting.
        if (seconds < 0)
        {
            return String.valueOf(seconds);
        }

        String timestamp;
        if (hours > 0)
        {
            timestamp = Resource.getString(R.string.time_hours_minutes_seconds,
                    hours, minutes, seconds);
        }
        else
        {
            timestamp = Resource.getString(R.string.time_minutes_seconds,
                    minutes, seconds);
        }

        return timestamp;
    }

    public static String formatSeconds(long seconds)
    {
        return formatTimestamp(seconds * 1000);
    }

    public static String formatDate(Date date)
    {
        // A null date yields null rather than throwing.
        return date == null ? null : formatRelativeTime(date.getTime(), System.currentTimeMillis());
    }

    public static String getUserAgent()
    {
        // Reads the platform's default HTTP agent property; System.getProperty returns null if it
        // is not set.
        return System.getProperty("http.agent");
    }

    /**
     * Values under 1000 are returned exactly. Larger values use exp = floor(log base 1000 of
     * count), and K, M, B, T, Q map to exp 1 to 5. For 1,234,567: exp is 2, v is 1.234567, and the
     * first decimal digit 2 is not below 0.1, so the result is "1.2M". For 2000, v is 2.0, so the
     * result is "2K".
     */
    public static String formatCount(long count)
    {
        if (count < 1000)
        {
            return Long.toString(count);
        }

        int exp = (int) (Math.log(count) / Math.log(1000));
        double v = count / Math.pow(1000, exp);
        // r is the first decimal digit plus any later fraction; below 0.1 the decimal place is
        // dropped.
        double r = v * 10 % 10;
        String pattern = (r < 0.1) ? "%.0f%s" : "%.1f%s";
        String unit = "KMBTQ".charAt(exp - 1) + "";
        // String.format uses the default locale, so the decimal separator follows the device's
        // locale.
        return String.format(pattern, v, unit);
    }

    public static String
    getProfileImageUrl(User user)
    {
        Model model = Model.getInstance();

        // For the signed-in user, the image comes from the model's stored user instead of the
        // passed object, which can differ from it.
        if (user.equals(model.getUser()))
        {
            return model.getUser().getProfileImage();
        }

        return user.getProfileImage();
    }

    public static String getProfileImageUrlForWidth(User user, int desiredWidth)
    {
        Model model = Model.getInstance();

        // A signed-in user's local file image, such as a freshly picked photo, is returned as is
        // before any preview asset is considered.
        if (user.equals(model.getUser()) && URLUtil.isFileUrl(model.getUser().getProfileImage()))
        {
            return model.getUser().getProfileImage();
        }

        List<PreviewAsset> assets = user.getPreview().getAssets();
        if ((assets == null) || assets.isEmpty())
        {
            return user.getProfileImage();
        }

        // Sorts the preview assets with the width comparator, then returns the first one at least
        // desiredWidth wide. If none qualifies, the last one in sorted order is used.
        Collections.sort(assets, PreviewAsset.sWidthSortComparator);
        for (int i = 0; i < assets.size(); i++)
        {
            if (assets.get(i).getWidth() >= desiredWidth)
            {
                return assets.get(i).getImageUrl();
            }
        }

        return assets.get(assets.size() - 1).getImageUrl();
    }

    /**
     * Returns the SHA-1 of the string as 40 lowercase hex digits.
     */
    public static String sha1Hex(String value) throws
            UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest digest = MessageDigest.getInstance("SHA-1");

        byte[] b = value.getBytes("iso-8859-1");
        // ISO-8859-1 encodes one byte per char, so value.length() equals the byte count and the
        // whole array is hashed.
        digest.update(b, 0, value.length());

        b = digest.digest();
        return toHexString(b);
    }

    public static String toHexString(byte[] bytes)
    {
        StringBuilder buffer = new StringBuilder(bytes.length * 2);
        for (int index = 0; index < bytes.length; index++)
        {
            // Formatter renders a negative byte as unsigned, so (byte) -1 gives "ff"; every byte
            // always produces exactly two digits.
            buffer.append(String.format("%02x", bytes[index]));
        }
        return buffer.toString();
    }

    public static void sendComponentViewTracking(Screen screen)
    {
        Tracking tracking = screen.getComponentViewTracking();
        // Sends the ping only when the screen has component-view tracking with a URL list;
        // otherwise it does nothing.
        if ((tracking != null) && (tracking.getComponentViewTrackingUrls() != null))
        {
            Requests.sendComponentViewTrackingPing(tracking.getComponentViewTrackingUrls());
        }
    }

    public static String joinCommaSeparated(String... items)
    {
        // A null array gives an empty string. Null elements are appended as "null".
        if (items == null)
        {
            return "";
        }

        StringBuilder s = new StringBuilder();
        for (String item : items)
        {
            // The separator depends on the text built so far, so a leading empty item adds no
            // comma: ("", "a") gives "a", while ("a", "", "b") gives "a,,b".
            if (s.length() > 0)
            {
                s.append(',');
            }
            s.append(item);
        }
        return s.toString();
    }

    /**
     * Formats the RGB part of a color as hexadecimal digits.
     *
     * @param color the color to format
     */
    public static String toHexColor(int color)
    {
        // Masking drops the alpha byte: 0xFF336699 gives "336699". The hex digits are uppercase
        // and padded to six.
        return String.format("%06X", color & 0x00FFFFFF);
    }

    public static boolean isFileUri(String uriString)
    {
        // Null or empty input is false without parsing. Only the "file" scheme counts; content
        // URIs and paths without a scheme do not.
        if ((uriString == null) || uriString.isEmpty())
        {
            return false;
        }
        Uri uri = Uri.parse(uriString);
        return (uri != null) && (ContentResolver.SCHEME_FILE.equals(uri.getScheme()));
    }

    public static MediaType getMediaType(String url)
    {
        if (url == null)
        {
            return MediaType.unknown;
        }

        // Matching is a case-sensitive suffix check, so "clip.MP4" or "clip.mp4?x=1" come back as
        // unknown.
        if (url.endsWith(".m3u8"))
        {
            return MediaType.video;
        }
        if (url.endsWith(".mp4"))
        {
            return MediaType.video;
        }
        if (url.endsWith(".jpg") || url.endsWith(".jpeg"))
        {
            return MediaType.image;
        }
        if (url.endsWith(".png"))
        {
            return MediaType.image;
        }

        return MediaType.unknown;
    }

    public static String getMimeType(String url)
    {
        String type = null;
        if (url != null)
        {
            // The URL is lowercased with Locale.US first, so uppercase extensions still resolve
            // and the result does not depend on the device locale. The result is null when the
            // extension is not known.
            String extension = MimeTypeMap.getFileExtensionFromUrl(url.toLowerCase(Locale.US));
            if (extension != null)
            {
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                type = mime.getMimeTypeFromExtension(extension);
            }
        }
        return type;
    }

    public static File createTempPhotoFile()
    {
        // Returns null when external cache storage is unavailable or the file cannot be created;
        // callers must handle that.
        File photoFile = null;
        try
        {
            File dir = Kit.getAppContext().getExternalCacheDir();
            if (dir != null)
            {
                photoFile = File.createTempFile("Photo-", ".jpg", dir);
            }
        }
        catch (IOException e)
        {
            DebugLog.error("Victorious:Helper", "IOException creating temp file.", e);
        }
        return photoFile;
    }

    public static File createTempVideoFile()
    {
        // Same as createTempPhotoFile but with a "Video-" prefix and ".mp4" suffix; returns null
        // on the same failures.
        File file = null;
        try
        {
            File dir = Kit.getAppContext().getExternalCacheDir();
            if (dir != null)
            {
                file = File.createTempFile("Video-", ".mp4", dir);
            }
        }
        catch (IOException e)
        {
            DebugLog.error("Victorious:Helper", "IOException creating temp file.", e);
        }
        return file;
    }

    /**
     * Saves the provided Bitmap to a temporary file.
     *
     * @param bitmap the Bitmap to be saved to a file.
     * @return the temporary file, or null if there was an error.
     */
    public static File saveBitmapToTempFile(Bitmap bitmap)
    {
        File tempFile = null;
        FileOutputStream outputStream = null;
        try
        {
            File mediaDir = Wrapper.getInstance().getFilesDir("media");
            // The mkdirs result is ignored. If the directory still does not exist, createTempFile
            // throws, and the catch below returns null.
            mediaDir.mkdirs();
            tempFile = File.createTempFile("Photo-", ".jpg", mediaDir);
            outputStream = new FileOutputStream(tempFile);
            // Compresses at JPEG quality 90. Its boolean result is not checked, so a failed
            // compress still returns the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        }
        catch (IOException error)
        {
            tempFile = null;
            logRequestError(error);
        }
        finally
        {
            IO.close(outputStream);
        }
        return tempFile;
    }

    /**
     * Calculates the sample size for decoding a bitmap close to the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight)
    {
        // options must already hold outWidth and outHeight, normally from a decode with
        // inJustDecodeBounds.
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if ((height > reqHeight) || (width > reqWidth))
        {
            if (width > height)
            {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            }
            else
            {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        return inSampleSize;
    }

    public static Bitmap applyAlpha(Bitmap bitmap, int alpha)
    {
        // Immutable bitmaps are copied first, so the caller may get a different object back and
        // must use the return value.
        if (!bitmap.isMutable())
        {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }

        Canvas canvas = new Canvas(bitmap);
        // DST_IN with a color whose alpha is the given value scales every pixel's existing alpha
        // by alpha/255; 128 roughly halves it. Only the low 8 bits of alpha are used.
        canvas.drawColor((alpha & 0xFF) << 24, PorterDuff.Mode.DST_IN);
        return bitmap;
    }

    public static Uri getMediaUri(File file)
    {
        Uri result;
        ContentResolver cr = Kit.getAppContext().getContentResolver();
        Cursor cursor = null;
        try
        {
            // Looks up the MediaStore image row whose stored file path equals this file's absolute
            // path.
            cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    null, MediaStore.Images.Media.DATA + "=?",
                    new String[]{ file.getAbsolutePath() }, null);
            if ((cursor != null) && (cursor.getCount() > 0) && cursor.moveToFirst())
            {
                int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                // A matching row gives a content URI with the row id. Otherwise a plain file URI
                // is built, so a result is always returned.
                result = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + id);
            }
            else
            {
                result = Uri.fromFile(file);
            }
        }
        finally
        {
            // The cursor is closed in every case, including when the query throws.
            IO.close(cursor);
        }
        return result;
    }

    private static Intent buildCropIntent(File input)
    {
        // Asks for a square crop that is written to a file rather than returned as intent data.
        // The output defaults to the input file until createCropIntent points it elsewhere.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getMediaUri(input), "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(input));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    private static Intent createCropIntent(File input, File output)
    {
        Intent intent = buildCropIntent(input);
        // Replaces the EXTRA_OUTPUT set in buildCropIntent, so the cropped image goes to output
        // and the input is left untouched.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(output));
        return intent;
    }

    public static boolean cropImageForActivity(Activity activity, File input, File output, int width, int height)
    {
        Intent intent = createCropIntent(input, output);
        // outputX and outputY request exact pixel dimensions from the crop app; the other variants
        // leave the size to it.
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        return startIntentWithPreferredApp(activity, intent, ScreenType.CROP.requestCode);
    }

    public static boolean cropImageForFragment(Fragment fragment, File input, File output)
    {
        Intent intent = createCropIntent(input, output);
        return startIntentWithPreferredApp(fragment, intent, ScreenType.CROP.requestCode);
    }

    public static boolean cropImageForFragmentResult(Fragment fragment, File input, File output, int requestCode)
    {
        Intent intent = createCropIntent(input, output);
        return startIntentWithPreferredApp(fragment, intent, requestCode);
    }

    public static boolean cropImageForFragmentWithSize(Fragment fragment, File input, File output, int width, int height)
    {
        Intent intent = createCropIntent(input, output);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        return startIntentWithPreferredApp(fragment, intent, ScreenType.CROP.requestCode);
    }

    /**
     * Tries two preferred packages in turn, then any app that handles the intent. It returns false
     * only when nothing can handle it. Cloning keeps the original intent without a package, so the
     * final fallback is not pinned to a package.
     */
    private static boolean startIntentWithPreferredApp(Object activityOrFragment, Intent intent, int requestCode)
    {
        Intent intentAttempt = (Intent) intent.clone();
        intentAttempt.setPackage("com.google.android.apps.photos");
        if (Kit.isIntentAvailable(intentAttempt))
        {
            startActivityOrFragment(activityOrFragment, intentAttempt, requestCode);
            return true;
        }
        else
        {
            intentAttempt.setPackage("com.google.android.apps.plus");
            if (Kit.isIntentAvailable(intentAttempt))
            {
                startActivityOrFragment(activityOrFragment, intentAttempt, requestCode);
                return true;
            }
            else if (Kit.isIntentAvailable(intent))
            {
                startActivityOrFragment(activityOrFragment, intent, requestCode);
                return true;
            }
            else
            {
                return false;
            }
        }
    }

    private static void startActivityOrFragment(Object activityOrFragment, Intent intent, int requestCode)
    {
        // Anything that is not an Activity is cast to Fragment, so passing another type throws
        // ClassCastException.
        if (activityOrFragment instanceof Activity)
        {
            ((Activity) activityOrFragment).startActivityForResult(intent, requestCode);
        }
        else
        {
            ((Fragment) activityOrFragment).startActivityForResult(intent, requestCode);
        }
    }

    public static int getExifRotation(String path)
    {
        int rotate = 0;
        try
        {
            ExifInterface exif = new ExifInterface(path);
            String orientation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            // Maps the standard EXIF orientation codes 6, 8 and 3 to clockwise degrees. Missing,
            // "0", normal and mirrored codes all leave 0, and so does an unreadable file.
            if ((orientation != null) && !orientation.equalsIgnoreCase("0"))
            {
                if (orientation.equalsIgnoreCase("6"))
                {
                    rotate = 90;
                }
                else if (orientation.equalsIgnoreCase("8"))
                {
                    rotate = 270;
                }
                else if (orientation.equalsIgnoreCase("3"))
                {
                    rotate = 180;
                }
            }
        }
        catch (IOException e)
        {
            DebugLog.error("Victorious:Helper", "exif error:" + e.toString());
        }
        return rotate;
    }

    public static Bitmap rotateByExif(Bitmap bitmap, String filePath)
    {
        int rotate = getExifRotation(filePath);
        if (rotate != 0)
        {
            Matrix matrix = new Matrix();
            matrix.postRotate(rotate);
            // A rotated copy is returned; the input bitmap is not recycled here.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    public static File getFileFromIntent(Intent intent)
    {
        // The intent must have extras with a Uri under "data"; otherwise this throws.
        Bundle extras = intent.getExtras();
        Uri uri = (Uri) extras.get("data");
        return new File(uri.getPath());
    }

    public static void logRequestError(Throwable error)
    {
        // Remote failures log their HTTP response code; any other throwable is logged with a
        // generic message.
        if (error instanceof RemoteException)
        {
            DebugLog.error("Victorious:Helper", "Failed Request with code: " + ((RemoteException) error).getResponseCode(), error);
        }
        else
        {
            DebugLog.error("Victorious:Helper", "Failed Request with non-RemoteException", error);
        }
    }

    /**
     * Uses only the first node's assets. Missing nodes or missing assets give an immutable empty
     * list, never null.
     */
    public static List<Asset> getAssetsForSequence(Sequence sequence)
    {
        List<Asset> assets;
        List<Node> nodeList = getNodesForSequence(sequence);
        if (nodeList.size() == 0)
        {
            assets = Collections.emptyList();
        }
        else
        {
            Node node = nodeList.get(0);
            assets = node.getAssets();
            if (assets == null)
            {
                assets = Collections.emptyList();
            }
        }

        return assets;
    }

    private static List<Node> getNodesForSequence(Sequence sequence)
    {
        List<Node> nodeList = sequence.getNodes();
        // Missing nodes are logged and replaced with an empty list, so callers can check size()
        // without a null check.
        if (isEmpty(nodeList))
        {
            DebugLog.error("Victorious:Helper", "No nodes found");
            nodeList = Collections.emptyList();
        }
        else if (nodeList.size() > 1)
        {
            // More than one node is only logged; callers still read the first one.
            DebugLog.debug("Victorious:Helper", "Multiple nodes found when only 1 is expected");
        }
        return nodeList;
    }

    public static String getShareUrl(Sequence sequence)
    {
        List<Node> nodeList = getNodesForSequence(sequence);
        if (nodeList.size() == 0)
        {
            return null;
        }
        else
        {
            // May still return null if the first node has no share URL, which shareSequence treats
            // as a failure.
            return nodeList.get(0).getShareUrl();
        }
    }

    public static String getGoogleAccountEmail(Context context)
    {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        AccountManager accountManager = AccountManager.get(context);
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts)
        {
            // Returns the first account of type "com.google" whose name is an email address, or
            // null.
            if (account.type.equals("com.google"))
            {
                if (emailPattern.matcher(account.name).matches())
                {
                    return account.name;
                }
            }
        }
        return null;
    }

    public static String getOtherSenderName(List<Message> messageList)
    {
        User currentUser = Model.getInstance().getUser();
        String otherSenderName = null;

        // Returns the name on the first message not sent by the signed-in user, or null for an
        // empty list or one where every message is the user's own. A signed-in user must exist.
        for (Message message : messageList)
        {
            if (!message.getSenderUserId().equals(currentUser.getId()))
            {
                otherSenderName = message.getSenderName();
                break;
            }
        }
        return otherSenderName;
    }

    public static LocalNotification findBallisticsCooldownNotification(List<LocalNotification> notificationList)
    {
        LocalNotification ballisticsCooldownNotification = null;
        if ((notificationList != null) && !notificationList.isEmpty())
        {
            for (LocalNotification n : notificationList)
            {
                // compareTo returning 0 is the same test as equals on the identifier; the first
                // match wins.
                if (n.getIdentifier().compareTo("ballisticsCooldown") == 0)
                {
                    ballisticsCooldownNotification = n;
                    break;
                }
            }
        }
        return ballisticsCooldownNotification;
    }

    public static List<Sequence> filterValidSequences(List<Sequence> sequenceList)
    {
        List<Sequence> filteredList;
        if (sequenceList == null)
        {
            filteredList = new ArrayList<Sequence>();
        }
        else
        {
            filteredList = new ArrayList<Sequence>();
            int count = sequenceList.size();
            for (int i = 0; i < count; i++)
            {
                Sequence sequence = sequenceList.get(i);
                // A sequence is dropped only when both category and stream content type are
                // missing; either one alone keeps it.
                if ((sequence.getCategory() == null) && (sequence.getStreamContentType() == null))
                {
                    DebugLog.debug("Victorious:Helper", "Bad data from server. Sequence is missing category: " + sequence);
                }
                else
                {
                    filteredList.add(sequence);
                }
            }
        }
        // Always returns a new list, empty for null input, so callers can modify it freely.
        return filteredList;
    }

    public static Point getDisplaySize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }

    public static Cursor getLatestImageCursor(Context context)
    {
        String[] projection = new String[]{
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.DATE_TAKEN,
                MediaStore.Images.ImageColumns.MIME_TYPE
        };
        // Sorted newest first by date taken, so the first row is the latest image.
        final Cursor cursor = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Images.ImageColumns.DATE_TAKEN + " DESC");

        if (cursor != null)
        {
            // A non-empty cursor is returned already on its first row, and the caller must close
            // it. An empty result returns null.
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                return cursor;
            }
        }
        return null;
    }

    public static Cursor getLatestVideoCursor(Context context)
    {
        String[] projection = new String[]{
                MediaStore.Video.VideoColumns._ID,
                MediaStore.Video.VideoColumns.DATA,
                MediaStore.Video.VideoColumns.DATE_TAKEN,
                MediaStore.Video.VideoColumns.MIME_TYPE
        };
        final Cursor cursor = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                        null, MediaStore.Video.VideoColumns.DATE_TAKEN + " DESC");

        // Unlike the image variant, an empty cursor is returned as is, after moveToFirst has
        // failed, so callers must check its position or count.
        if (cursor != null)
        {
            cursor.moveToFirst();
            return cursor;
        }
        return null;
    }

    public static AnalyticsTracker createTrackingEvent()
    {
        // Each call returns a new tracker, so params added for one event never carry over to
        // another.
        return new AnalyticsTracker();
    }

}
