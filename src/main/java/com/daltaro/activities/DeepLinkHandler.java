package com.daltaro.activities;

import android.os.Handler;
import android.os.Message;

import com.daltaro.imaging.DebugLog;
import com.daltaro.model.User;

import java.lang.ref.WeakReference;

/**
 * Handles the processing of a deeplink defined as a numeric constant in the DeepLinkActivity object.
 */
class DeepLinkHandler extends Handler
{
	/** Weakly holds the reference to the DeepLinkActivity. */
	private final WeakReference<DeepLinkActivity> pageRef;

	/**
	 * Initialize a new instance of a DeepLinkHandler with the given DeepLinkActivity.
	 *
	 * @param page The activity on which to process the deep link.
	 */
	public DeepLinkHandler(DeepLinkActivity page)
	{
		// A weak reference keeps queued messages from holding a finished activity in memory.
		pageRef = new WeakReference<DeepLinkActivity>(page);
	}

	@Override
	public void handleMessage(Message message)
	{
		DeepLinkActivity page = pageRef.get();
		// The activity was already collected, so the message is dropped.
		if (page == null)
		{
			DebugLog.warn("Victorious:DeepLinkHandler", "Null HomePage when invoking deep link");
			return;
		}
		
		// Any loading dialog is closed before the link is acted on.
		if (page.progressDialog != null && page.progressDialog.isShowing())
		{
			page.progressDialog.cancel();
		}

		switch (message.what)
		{
			// Codes 1, 4 and 17 all share the same handler.
			case 1:
			case 4:
			case 17:
				page.startSequenceAction();
				break;

			case 2:
				page.showDiscover();
				break;

			case 3:
				page.showEditProfile();
				break;

			case 5:
				// For this code, obj must be a User; anything else throws ClassCastException.
				page.showInbox((User)message.obj);
				break;

			case 6:
				page.openCreateSheetIfLoggedIn();
				break;

			case 7:
				page.showPollComposer();
				break;

			case 8:
				page.showRemixImage();
				break;

			case 9:
				page.showTextComposer();
				break;

			case 10:
				page.showHashtagFeed();
				break;

			case 11:
				page.showInboxConversation();
				break;

			case 12:
				page.showLoginPrompt();
				break;

			case 13:
				page.showNotifications();
				break;

			case 14:
				page.showPasswordReset();
				break;

			case 15:
				page.showSavedResetToken();
				break;

			case 16:
				page.showProfile((User)message.obj);
				break;

			case 18:
				page.showSettings();
				break;

			case 19:
				// For this code, obj must be a String.
				page.onDeepLinkSegment((String)message.obj);
				break;

			case 21:
				page.openInBrowser();
				break;

            default:
            	DebugLog.error("Victorious:DeepLinkHandler", "Unknown deep link option");
		}

		// The pending deep link is cleared after every message, including unknown codes.
		page.deepLink = null;
	}
}
