/*
 * Turns incoming intents into navigation: it retries failed uploads carried in intent extras, and
 * parses a data URI into a PushNotification.DeepLink whose type picks a screen. Simple targets are
 * posted as message codes to a DeepLinkHandler, while targets that need server data first fetch a
 * sequence or user through Requests, using a callback that carries its own code. The deepLink,
 * sequence and progressDialog fields are shared state: handleIntent sets deepLink before any show
 * method reads its segments, and the loading dialog opened there is cancelled only on the paths
 * that give up. The handler is dropped in onPause and rebuilt in onNewIntent, so sends made while
 * it is null are skipped. Subclasses supply the discover, settings, notifications and segment
 * targets.
 */
package com.daltaro.activities;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppToolkit;
import com.daltaro.ScreenType;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ImageLoadListener;
import com.daltaro.d.upload.UploadNotifier;
import com.daltaro.fragments.CreatePollFragment;
import com.daltaro.fragments.EditProfileFragment;
import com.daltaro.fragments.ForgotPasswordFragment;
import com.daltaro.fragments.HashtagStreamFragment;
import com.daltaro.fragments.InboxFragmentFactory;
import com.daltaro.fragments.ProfileFragment;
import com.daltaro.fragments.PublishTextOnlyFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.ContentView;
import com.daltaro.model.Hashtag;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Message;
import com.daltaro.model.Model;
import com.daltaro.model.PushNotification;
import com.daltaro.model.Scaffold;
import com.daltaro.model.Sequence;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.User;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;

import java.io.Serializable;
import java.util.List;

public abstract class DeepLinkActivity extends BaseActivity
{
    /**
     * Set in setupContent and onNewIntent and nulled in onPause; every send in handleIntent checks
     * it for null first.
     */
    Handler handler;
    /**
     * Guards showWelcome so the welcome screen launches at most once per activity instance.
     */
    private boolean welcomeShown = false;
    /**
     * Read without a null check by showRemixImage and startSequenceAction, so it has to be set
     * before either runs.
     */
    Sequence sequence;
    /**
     * Created lazily by createLoadingDialog the first time a data URI arrives, then reused for
     * later links.
     */
    ProgressDialog progressDialog;
    /**
     * Holds the most recently parsed link; the show methods read its segments, so they depend on
     * handleIntent having set it.
     */
    PushNotification.DeepLink deepLink = null;
    static final String TAG = "Victorious:" + DeepLinkActivity.class.getName();

    @Override
    protected void setupContent(Bundle savedInstanceState)
    {
        this.handler = new DeepLinkHandler(this);
    }

    /**
     * Returns true when the intent was consumed: a failed upload was retried, or a deep link was
     * dispatched or its fetch started. Returns false for an unknown link type, a link missing the
     * segment it needs, a successful upload result, or an intent with neither the upload extra nor
     * data.
     */
    protected boolean handleIntent(Intent intent)
    {
        if (intent.hasExtra("uploadResult"))
        {
            // A missing result defaults to true, which means nothing is retried.
            boolean result = intent.getBooleanExtra("uploadResult", true);
            Serializable serializable = intent.getSerializableExtra("uploadMedia");
            String tagName = intent.getStringExtra("uploadTagName");

            // Only a failed upload that still carries its payload is retried; the payload's
            // runtime type picks which upload request is sent.
            if (!result && null != serializable)
            {
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

                if (serializable instanceof MediaUpload)
                {
                    MediaUpload mediaUpload = (MediaUpload) serializable;
                    // The notification and the UploadNotifier are given the same tag name as the
                    // original upload.
                    UploadNotifier.showUploading(this, tagName, mediaUpload.getName(), notificationManager);
                    Requests.uploadMedia(new UploadNotifier(this, tagName, serializable), mediaUpload);
                    Toast.makeText(this, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT).show();
                }

                else if (serializable instanceof TextOnlyUpload)
                {
                    TextOnlyUpload textOnlyUpload = (TextOnlyUpload) serializable;
                    Requests.uploadTextOnly(new UploadNotifier(this, tagName, serializable), textOnlyUpload);
                    Toast.makeText(this, R.string.publish_uploading_retry_toast, Toast.LENGTH_SHORT).show();
                }
                // Returns true even when the payload matches neither upload type, in which case no
                // request is sent.
                return true;
            }
        }
        else if (intent.getData() != null)
        {
            if (progressDialog == null)
            {
                this.createLoadingDialog();
            }

            // Shown before parsing; in this class only the null-data, default and lacksSegment
            // paths cancel it, and the other branches leave it open.
            progressDialog.show();

            Uri data = intent.getData();
            if (data == null)
            {
                progressDialog.cancel();
                this.showNotifications();
                return true;
            }

            this.deepLink = new PushNotification.DeepLink(data);
            // Each case either posts a fixed message code to the handler or starts a fetch whose
            // callback carries the code; DeepLinkHandler interprets the codes.
            switch (deepLink.getDeepLinkType())
            {
                case CREATETEXT:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(9);
                    }
                    return true;
                case WEBCONTENT:
                case WEBBROWSER:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(21);
                    }
                    return true;
                case CREATEMEDIA:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(6);
                    }
                    return true;
                case CREATEPOLL:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(7);
                    }
                    return true;
                case CONTENT:
                    // Types that need an id check for a first segment before fetching; for
                    // example, a content link with no segments cancels the dialog and returns
                    // false without sending a request.
                    if (this.lacksSegment()) return false;
                    Requests.getSequence(new SequenceFetchCallback(this, 17),
                                         this.deepLink.getSegments().get(0));
                    return true;
                case ADDCOMMENT:
                    if (this.lacksSegment()) return false;
                    // Stored on the activity's own intent, which startSequenceAction later
                    // forwards when it launches a screen.
                    getIntent().putExtra("add_comments",true);
                    Requests.getSequence(new SequenceFetchCallback(this, 1),
                                         this.deepLink.getSegments().get(0));
                    return true;
                case COMMENT:
                    if (this.lacksSegment()) return false;
                    Requests.getSequence(new SequenceFetchCallback(this, 4),
                                         this.deepLink.getSegments().get(0));
                    return true;
                case CREATEREMIX:
                    if (this.lacksSegment()) return false;
                    Requests.getSequence(new SequenceFetchCallback(this, 8),
                                         this.deepLink.getSegments().get(0));
                    return true;
                case HASHTAG:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(10);
                    }
                    return true;
                case STREAM:
                    if (this.lacksSegment()) return false;
                    // The stream id travels in message.obj, unlike the other handler cases, which
                    // send only a code.
                    android.os.Message message = new android.os.Message();
                    message.what = 19;
                    message.obj = this.deepLink.getSegments().get(0);
                    if (this.handler != null)
                    {
                        this.handler.sendMessage(message);
                    }
                    return true;
                case EDITPROFILE:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(3);
                    }
                    return true;
                case PROFILE:
                    if (this.lacksSegment()) return false;
                    Requests.getUsers(new UserFetchCallback(this, 16),
                                      this.deepLink.getSegments().get(0));
                    return true;
                case LOGIN:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(12);
                    }
                    return true;
                case COMPOSE:
                    if (this.lacksSegment()) return false;
                    Requests.getUsers(new UserFetchCallback(this, 5),
                                      this.deepLink.getSegments().get(0));
                    return true;
                case INBOX:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(11);
                    }
                    return true;
                case PASSWORDRESET:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(14);
                    }
                    return true;
                case PASSWORDRESETTOKEN:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(15);
                    }
                    return true;
                case NOTIFICATIONS:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(13);
                    }
                    return true;
                case DISCOVER:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(2);
                    }
                    return true;
                case SETTINGS:
                    if (this.handler != null)
                    {
                        this.handler.sendEmptyMessage(18);
                    }
                    return true;
                default:
                    // Unknown types cancel the dialog and report the intent as unhandled.
                    progressDialog.cancel();
                    return false;
            }
        }
        return false;
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        // onPause may have cleared the handler, so it is rebuilt before dispatching.
        if (this.handler == null)
        {
            this.handler = new DeepLinkHandler(this);
        }
        // setIntent comes first so getIntent() inside handleIntent and the show methods sees the
        // new intent's extras.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // With the handler gone, handleIntent skips every message send until onNewIntent or
        // setupContent creates a new one.
        this.handler = null;
    }

    /**
     * If the login requirement is not met, isLoginSatisfied has already opened the login dialog
     * and nothing else happens.
     */
    public void showWelcomeIfAllowed()
    {
        if (this.isLoginSatisfied())
        {
            this.showWelcome();
        }
    }

    /**
     * Satisfied when the scaffold does not ask for login at startup or the user is already logged
     * in; an unsatisfied check opens the login dialog as a side effect.
     */
    private boolean isLoginSatisfied()
    {
        Scaffold scaffold = model.getInitData().getScaffold();
        boolean satisfied = !scaffold.isShowLoginOnStartup() || model.isLoggedIn();
        if (!satisfied)
        {
            FragmentManager fm = this.getFragmentManager();
            VictoriousHelper.showLoginDialog(fm, R.string.msg_register_default);
        }

        return satisfied;
    }

    public void showWelcome()
    {
        // Both the once-only flag and available welcome content are required; a missing welcome
        // preference or missing content skips the screen.
        if (!this.welcomeShown && this.isWelcomeContentAvailable())
        {
            final View rootView = this.findViewById(android.R.id.content).getRootView();
            rootView.setDrawingCacheEnabled(true);

            // On each layout pass of the root view, the snapshot is replaced with the current
            // drawing cache, which is why the cache is enabled just above.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @SuppressWarnings("deprecation")
                @Override
                public void onGlobalLayout()
                {
                    WelcomePage.setSnapshot(rootView.getDrawingCache());
                }
            });

            VictoriousHelper.startScreenWithIntent(this, ScreenType.WELCOME, this.getIntent());
            // Set after launching so later calls in this instance do nothing.
            this.welcomeShown = true;
        }
    }

    final void showTextComposer()
    {
        if (this.requireLogin(R.string.msg_register_poll))
        {
            List<String> segments = this.deepLink.getSegments();
            // An absent or empty segment list opens the composer with a null card id.
            String cardId = VictoriousHelper.isEmpty(segments) ? null : segments.get(0);
            PublishTextOnlyFragment.show(this.getFragmentManager(), cardId);
        }
    }

    protected void openInBrowser()
    {
        String url = this.deepLink.getSegments().get(0);
        String scheme = Uri.parse(url).getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme))
        {
            url = "http://" + url;
        }

        Intent intent = new Intent(getApplicationContext(), WebViewPage.class);
        intent.putExtra("url",url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    final void showPollComposer()
    {
        if (this.requireLogin(R.string.msg_register_poll))
        {
            CreatePollFragment fragment = new CreatePollFragment();
            replaceFragment(fragment, null, true);
        }
    }

    /**
     * Wraps the first segment in a Hashtag and shows that tag's stream in place of the current
     * fragment.
     */
    final void showHashtagFeed()
    {
        Hashtag hashtag = new Hashtag();
        hashtag.setTag(this.deepLink.getSegments().get(0));
        HashtagStreamFragment fragment =
            HashtagStreamFragment.showHashtagStream(this.getFragmentManager(), hashtag);
        replaceFragment(fragment, null, true);
    }

    /**
     * Treats the first segment as the conversation id and registers this activity as the
     * fragment's listener.
     */
    final void showInboxConversation()
    {
        if (this.requireLogin(R.string.msg_register_inbox))
        {
            Message message = new Message();
            message.setConversationId(this.deepLink.getSegments().get(0));

            InboxFragmentFactory fragment = InboxFragmentFactory.newInstance(this, message);
            fragment.setListener(this);

            this.replaceFragment(fragment, null, true);
        }
    }

    final void showProfile(User user)
    {
        // The profile fragment replaces the current one only after requireLogin passes.
        if (this.requireLogin(R.string.msg_register_profile))
        {
            ProfileFragment profileFragment = ProfileFragment.newInstance(user);
            String tag = null;
            this.replaceFragment(profileFragment, tag, true);
        }
    }

    /**
     * An edit-profile dialog that is already added is left as is rather than shown twice; once
     * login is satisfied, the analytics event is logged in either case.
     */
    final void showEditProfile()
    {
        FragmentManager fm = this.getFragmentManager();
        if (this.requireLogin(R.string.msg_register_profile))
        {
            Fragment fragment = fm.findFragmentByTag(VictoriousHelper.editProfileFragmentClassName);

            if (fragment == null || !fragment.isAdded())
            {
                DialogFragment dialogFragment = new EditProfileFragment();
                dialogFragment.show(fm, VictoriousHelper.editProfileFragmentClassName);
            }
            AnalyticsTracker.logEvent(AnalyticsEvent.UserDidSelectEditProfile);
        }
    }

    /**
     * For a logged-out user, the reset form opens only when both a saved token and a reset email
     * exist. Both preferences are then cleared whether or not the form opened, so a saved pair is
     * used at most once.
     */
    final void showSavedResetToken()
    {
        Model model = Model.getInstance();
        if (!model.isLoggedIn())
        {
            final UserPreferences userPreferences = AppToolkit.getInstance().getPreferences();
            final String token = userPreferences.getDeviceToken();
            String emailResetPassword = userPreferences.getResetEmail();

            if (!VictoriousHelper.isEmpty(token) && !VictoriousHelper.isEmpty(emailResetPassword))
            {
                ForgotPasswordFragment.show(this, token, emailResetPassword);
            }

            userPreferences.setDeviceToken(null);
            userPreferences.setResetEmail(null);
        }
    }

    /**
     * The first segment is passed to the login dialog as its intent string; a logged-in user sees
     * nothing.
     */
    final void showLoginPrompt()
    {
        Model model = Model.getInstance();

        if (!model.isLoggedIn())
        {
            String intentString = this.deepLink.getSegments().get(0);
            VictoriousHelper.showLoginDialogWithIntent(this.getFragmentManager(), intentString, null);
        }
    }

    final void showInbox(User user)
    {
        if (this.requireLogin(R.string.msg_register_inbox))
        {
            InboxFragmentFactory.show(this, InboxFragmentFactory.messageForUser(user));
        }
    }

    /**
     * Flags the activity's own intent and hands that whole intent to the login dialog; a logged-in
     * user sees nothing.
     */
    final void showPasswordReset()
    {
        Model model = Model.getInstance();
        if (!model.isLoggedIn())
        {
            getIntent().putExtra("deeplink_password_reset",true);
            String intentString = Resource.getString(R.string.msg_register_profile);
            VictoriousHelper.showLoginDialogWithIntent(this.getFragmentManager(), intentString, this.getIntent());
        }
    }

    /**
     * True only when the welcome preference is set and the scaffold has first-time content;
     * missing content also clears the preference, so later checks return false at once.
     */
    private boolean isWelcomeContentAvailable()
    {
        boolean isAvailable = false;
        UserPreferences userPreferences = AppToolkit.getInstance().getPreferences();
        Scaffold scaffold = model.getInitData().getScaffold();

        if (userPreferences.shouldPlayWelcome())
        {
            ContentView welcomeContent = scaffold.getFirstTimeContent();
            if (welcomeContent == null)
            {
                userPreferences.setPlayWelcome(false);
            }
            isAvailable = welcomeContent != null;
        }

        return isAvailable;
    }

    /**
     * Cancels the loading dialog as a side effect when there are no segments, so callers only need
     * to return false.
     */
    private boolean lacksSegment()
    {
        if (VictoriousHelper.isEmpty(this.deepLink.getSegments()))
        {
            progressDialog.cancel();
            return true;
        }
        return false;
    }

    private void createLoadingDialog()
    {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(Resource.getString(R.string.msg_dialog_loading));
        // Indeterminate, so the dialog shows a spinner with the loading message and no progress
        // value.
        progressDialog.setIndeterminate(true);

    }

    final void openCreateSheetIfLoggedIn()
    {
        if (this.requireLogin(R.string.msg_register_poll))
        {
            this.openCreateSheet();
        }
    }

    /**
     * Hooks that subclasses implement for link targets this class does not build itself.
     */
    abstract void onDeepLinkSegment(String segment);

    abstract void showDiscover();

    abstract void showSettings();

    protected abstract void showNotifications();

    /**
     * Loads the sequence preview image and opens it in the workspace for remixing.
     */
    final void showRemixImage()
    {
        if (this.requireLogin(R.string.msg_register_remix))
        {
            // The preview is loaded asynchronously; on success the bitmap is written to a temp
            // file and passed to the workspace together with the sequence, and on failure only an
            // error is logged.
            ImageLoader.getInstance().loadImage(sequence.getPreviewImage(), new ImageLoadListener()
            {
                @Override
                public void onBitmapLoaded(String uri, View view, Bitmap bitmap)
                {
                    WorkspaceActivity.launchForResult(
                        DeepLinkActivity.this,
                        VictoriousHelper.saveBitmapToTempFile(bitmap),
                        sequence,
                        ScreenType.IMAGE_REMIX_MEME.requestCode,
                        MediaCreationMode.IMAGE_REMIX
                    );
                }

                @Override
                public void onLoadingFailed(String uri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason)
                {
                    DebugLog.error(TAG,"sequence preview image for remix has failed");
                }


            });
        }
    }

    /**
     * Puts the sequence on the activity's own intent and starts the screen named by the sequence's
     * action with that intent, so earlier extras such as add_comments travel along.
     */
    final void startSequenceAction()
    {
        getIntent().putExtra("sequence", sequence);
        VictoriousHelper.startScreenWithIntent(this, sequence.getAction(), getIntent());
    }
}
