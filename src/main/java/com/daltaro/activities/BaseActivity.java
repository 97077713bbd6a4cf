/*
 * Base class for the app's activities. It checks that the model holds init data before letting a
 * subclass build its content, and otherwise redirects to SplashPage. Static state shared by all
 * instances counts started activities, so a session starts when the count first reaches one and
 * ends when it drops to zero, with a start and a stop tracking ping. It hosts fragments in
 * R.id.fragment_container through add and replace helpers, keeps a stack of BaseFragment screens
 * whose top gets the first chance at back presses, and relays create-sheet requests to an optional
 * ProgressListener.
 */
package com.daltaro.activities;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.ActivityResultHandler;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.callback.PageChangeListener;
import com.daltaro.fragments.BaseFragment;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.thirdparty.pagerslidingtabstrip.PagerSlidingTabStrip;
import com.daltaro.view.ViewHelper;

import java.util.Deque;
import java.util.LinkedList;
import java.util.List;

public abstract class BaseActivity extends Activity implements PageChangeListener
{
	private static final String TAG = "Victorious:" + BaseActivity.class.getName(); 

	/** Internal counts the number of running activities. */
	private static int activeCount = 0;
	
	/** Indicates that the next Activity to start should skip its start ping. */
	private static boolean skipStartPing = false;
	
	/** When we come back to the foreground, skip firing the start ping. */
	public static void skipNextStartPing()
	{
		// The flag is static, so it applies to whichever activity next raises activeCount to one;
		// that onStart clears it instead of pinging.
		skipStartPing = true;
	}
	
	/** This represents the time we started tracking a user session. */
	private static long sessionStartTime;

	/**
	 * Stays null until setVisibilityListener is called; openCreateSheet and closeCreateSheet then
	 * do nothing, while showCreateSheet passes it on as it is.
	 */
	private ProgressListener visibilityListener;

	protected final Model model = Model.getInstance();

	/**
	 * The head of the deque is the top screen: pushScreen pushes onto it and popScreen removes
	 * from it.
	 */
	protected Deque<BaseFragment> screenStack = new LinkedList<BaseFragment>();

	/**
	 * Sent along with the start ping in onStart, so a subclass must set it before onStart to have
	 * it count; it defaults to empty.
	 */
	private String notificationSource = "";

	protected Toolbar toolbar;
	
	/** Receives the results forwarded from onActivityResult. */
	protected ActivityResultHandler resultHandler = new ActivityResultHandler();
	
	/**
	 * Mirrors the head of screenStack after pushScreen or popScreen, and gets the first chance at
	 * back presses.
	 */
	protected BaseFragment currentScreen;
	
	public static int getSessionDuration()
	{
		// Milliseconds since the session began, or 0 outside a session; for example, a start at
		// 1,000,000 ms read at 1,090,000 ms gives 90000.
		return sessionStartTime == 0 ? 0 : (int) (System.currentTimeMillis() - sessionStartTime);
	}

	protected void showCreateSheet(Activity activity, View view)
	{
		ViewHelper.showCreateSheet(view, activity, visibilityListener);
	}

	public void addFragment(Fragment fragment)
	{
		addFragment(fragment, null);
	}

	public void addFragment(Fragment fragment, String tag)
	{
		addFragment(fragment, tag, false);
	}

	public void addFragment(Fragment fragment, String tag, boolean addToBackStack)
	{
		addFragment(fragment, tag, addToBackStack, null);
	}

	/**
	 * The shorter overloads pass a null tag, no back-stack entry and a null back-stack name. Add
	 * stacks the fragment over whatever the container already holds.
	 */
	public void addFragment(Fragment fragment, String tag, boolean addToBackStack, String backStackTag)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction()
				.add(R.id.fragment_container, fragment, tag);

		if (addToBackStack)
		{
			transaction.addToBackStack(backStackTag);
		}

		transaction.commit();
	}

	/**
	 * Called only from the final onCreate, and only once the init-data check passes, so subclasses
	 * build their UI here instead of overriding onCreate.
	 */
	protected abstract void setupContent(Bundle savedInstanceState);

	protected void applyTextStyle(TextView tv)
	{
		tv.setTextSize(Styles.navBarFont.getFontSize());
		tv.setTypeface(Styles.navBarFont.getTypeface());
		tv.setTextColor(StyleHelper.getNavBarLabelColor());
	}
	
	@Override
	public void onPageChanged(ScreenType screen)
	{
	}

	
	public void setVisibilityListener(ProgressListener visibilityListener)
	{
		this.visibilityListener = visibilityListener;
	}
	
	/**
	 * Sets currentScreen and pushes in one step, keeping it equal to the head of the stack that
	 * popScreen reads.
	 */
	public void pushScreen(BaseFragment screen)
	{
		currentScreen = screen;
		screenStack.push(screen);
	}

	public void styleTabStrip(PagerSlidingTabStrip strip)
	{
		strip.setTextSize(Styles.tabStripFont.getFontSize());
		strip.setTypeface(Styles.tabStripFont.getTypeface(), Typeface.NORMAL);
		strip.setTextColor(StyleHelper.getSelectorColorStateList());
		strip.setTabBackground(StyleHelper.getSelectorDrawable());
	}

	/**
	 * Pops the loginDialog up if the user isn't logged in.
	 *
	 * @param messageId the message to use in the loginDialog.
	 * @return true if the user was logged in, false otherwise.
	 */
	protected boolean requireLogin(int messageId)
	{
		if (!Model.getInstance().isLoggedIn())
		{
			VictoriousHelper.showLoginDialog(getFragmentManager(), messageId);
			return false;
		}

		return true;
	}
	
	/**
	 * Pops the loginDialog up if the user isn't logged in.
	 *
	 * @param messageId the message to use in the loginDialog.
	 * @return true if the user was logged in, false otherwise.
	 */
	protected boolean requireLogin(int messageId, TrackingRequest.Origin trackingOrigin)
	{
		// Same check as the one-argument form, but passes the tracking origin to the login dialog.
		if (!Model.getInstance().isLoggedIn())
		{
			VictoriousHelper.showLoginDialogWithTracking(getFragmentManager(), messageId, trackingOrigin);
			return false;
		}

		return true;
	}

	protected void hideCreateSheet(Activity activity, View view)
	{
		ViewHelper.hideCreateSheet(activity, view);
	}

	public void replaceFragment(Fragment fragment)
	{
		replaceFragment(fragment, null);
	}

	public void replaceFragment(Fragment fragment, String tag)
	{
		replaceFragment(fragment, tag, false);
	}

	public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack)
	{
		replaceFragment(fragment, tag, addToBackStack, null);
	}

	public void replaceFragment(Fragment fragment, String tag, boolean addToBackStack, String backStackTag)
	{
		try
		{
			// Flushes earlier commits so the isAdded check below sees them; without this, a
			// fragment committed but not yet attached could be replaced in a second time.
			getFragmentManager().executePendingTransactions();
			// An already added fragment leaves everything unchanged, and no back-stack entry is
			// made.
			if (!fragment.isAdded())
			{
				FragmentTransaction transaction = getFragmentManager().beginTransaction()
						.replace(R.id.fragment_container, fragment, tag);

				if (addToBackStack)
				{
					transaction.addToBackStack(backStackTag);
				}

				transaction.commit();
			}
		}
		catch (IllegalStateException exception)
		{
			// executePendingTransactions throws IllegalStateException when it is called while
			// transactions are already running; the replace is then skipped and only logged.
			DebugLog.error(TAG, "Recursive entry to executePendingTransactions");
		}
	}

	protected void setNotificationSource(String notificationSource)
	{
		this.notificationSource = notificationSource;
	}
	
	/**
	 * Unlike replaceFragment, this neither flushes pending transactions nor checks isAdded; it
	 * only adds a fade transition.
	 */
	public void replaceFragmentAnimated(Fragment fragment, String tag, boolean addToBackStack, 
			String backStackTag)
	{
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (addToBackStack)
		{
			transaction.addToBackStack(backStackTag);
		}
		
		transaction.replace(R.id.fragment_container, fragment, tag).commit();
	}

	public BaseFragment getCurrentScreen()
	{
		return currentScreen;
	}

	public void popScreen()
	{
		// Example: with stack [B, A] and B on top, one pop makes A current, and a second pop
		// leaves the stack empty so peek returns null. A pop on an empty stack takes the else
		// branch.
		if (!screenStack.isEmpty())
		{	
			screenStack.pop();
			currentScreen = screenStack.peek();
		}
		else
		{
			currentScreen = null;
		}
	}

	public void hideToolbar()
	{
		if (this.toolbar != null)
		{
			this.toolbar.setVisibility(View.GONE);
		}
	}

	public void showToolbar()
	{
		if (this.toolbar != null)
		{
			this.toolbar.setVisibility(View.VISIBLE);
		}
	}

	public void openCreateSheet()
	{
		if (this.visibilityListener != null)
		{
			this.visibilityListener.openCreateSheet();
		}
	}

	public void closeCreateSheet()
	{
		if (this.visibilityListener != null)
		{
			this.visibilityListener.closeCreateSheet();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data)
	{
		// Forward the result to the result handler.
		resultHandler.handleActivityResult(this, requestCode, responseCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// The screen's onBackPressed returns true when it handled the press; otherwise, or with no
		// current screen, the activity's default back handling runs.
		if (currentScreen == null || !currentScreen.onBackPressed())
		{
			super.onBackPressed();
		}	
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Without initialization data the app is in a bad state, so go back to the splash page.
		if (!(this instanceof SplashPage) && (model == null || model.getInitData() == null))
		{
			// SplashPage is exempt from this check, otherwise it would keep redirecting to itself.
			DebugLog.warn(TAG, "In bad state, transitioning back to splash page");
			Intent intent = new Intent(this, SplashPage.class);
			startActivity(intent);
			finish();
			// Returning here skips setupContent, so no subclass UI is built against missing init
			// data.
			return;
		}
		
		setupContent(savedInstanceState);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The count is static over all BaseActivity instances. Android starts the next activity
		// before stopping the previous one, so moving between screens goes 1→2→1 and only leaving
		// the app reaches zero.
		activeCount++;

		try
		{
			if (activeCount == 1)
			{
				sessionStartTime = System.currentTimeMillis();
				if (skipStartPing)
				{
					// Reset the flag if we skipped the start ping.
					skipStartPing = false;
				}
				else
				{
					// A null anywhere in this chain lands in the empty catch below, so no start
					// ping is sent, while sessionStartTime is already set.
					List<String> startPing = model.getInitData().getTracking().getStart();
					if (startPing != null)
					{					
						Requests.sendTrackingPingForNotification(startPing, notificationSource);
					}
				}
			}
		}
		catch (NullPointerException ignored)
		{
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Zero here means the last started activity has stopped, which ends the session.
		activeCount--;

		if (activeCount == 0)
		{
			try
			{
				List<String> stopPing = Model.getInstance().getInitData().getTracking().getStop();

				// The duration is read before the finally block resets sessionStartTime; after the
				// reset it would read 0.
				Requests.sendTrackingPingWithSessionTime(stopPing,
						getSessionDuration());
			}
			catch (NullPointerException e)
			{
				DebugLog.error(TAG, "Null pointer in initialization data");
			}
			finally
			{
				// Runs even when the init data is missing, so the next onStart begins a fresh
				// session.
				sessionStartTime = 0;
			}

			// Reset the session after sending out the stop tracking request
			Model.resetSessionId();
		}
		else if (activeCount < 0)
		{
			// A count below zero means more stops than starts were counted; only the start time is
			// cleared, and the count is left as it is.
			sessionStartTime = 0;
			DebugLog.error(TAG, "Negative number of active Activities");
		}
	}
}
