/*
 * Shows a horizontal strip of vote buttons fed by VoteTypeAdapter and lets a logged-in user fire a
 * vote. A tap passes login, cooldown and purchase checks. An allowed vote is recorded in the
 * adapter and animated through a VoteFlightView in the activity's media container. It then
 * notifies the UrlListCallback and sends analytics and a tracking ping. Finally it stores a
 * wall-clock cooldown expiry in UserPreferences and sets an alarm for GcmIntentService when the
 * cooldown ends. While attached, a Handler task reruns every 100 ms to refresh each button's
 * cooldown display. The click path uses listener and sequence without null checks, so both setters
 * must run before the first vote.
 */
package com.daltaro.view;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.GcmIntentService;
import com.daltaro.ScreenType;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.VideoPage;
import com.daltaro.adapter.VoteButtonView;
import com.daltaro.adapter.VoteTypeAdapter;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.VoteType;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingRequest.Origin;
import com.evlalio.android.view.HorzListView;

import java.util.ArrayList;
import java.util.List;

public class BallisticsView extends FrameLayout {
	UserPreferences cooldownTracker;
	VoteTypeAdapter adapter;
	Context context;
	HorzListView listView;

	/*
	 * Cached drawable lists, sized for the number of vote types.
	 */
	static SparseArray<ArrayList<Drawable>> drawableCache = new SparseArray<ArrayList<Drawable>>(Model.getInstance().getInitData().getVoteTypes().size());

	/**
	 * A left shift by one doubles the icon size, for example 48 gives 96.
	 */
	final static int itemPadding = VoteTypeAdapter.iconSize << 1;

	UrlListCallback listener;

	//used for analytics
	Sequence sequence;
    private AppToolkit appState;
    ViewGroup mediaContainer;
    
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Users who are not logged in get the login dialog instead of a vote. A VideoPage host
            // also pauses its video first.
            if (!Model.getInstance().isLoggedIn()) {
            		
            		if(context instanceof VideoPage) ((VideoPage)context).pauseVideo();
            		
                    VictoriousHelper.showLoginDialogWithTracking(((Activity) context).getFragmentManager(), R.string.msg_register_ballistics, Origin.BALLISTIC);
				return;
			}
			VoteType voteType = ((VoteButtonView) view).getVoteType();
			if (voteType == null) {
				DebugLog.error("ballisticsView", "votetype was null");
				return;
			}

			// Cooldowns are kept in wall-clock milliseconds. An expiry of 0 or one already reached
			// lets the vote through. With expiry 10,000 and now 9,500, the tap is refused and
			// logged with diff -500.
			long currentTime = System.currentTimeMillis();
			long cooldownExpiry = cooldownTracker.getEmKeyExpiry(voteType.getVoteTypeName());
			long cooldownDuration = voteType.getCooldownDuration();
			if (cooldownExpiry == 0 || currentTime >= cooldownExpiry) {
				// A paid vote type that is not bought opens the purchase dialog instead; no vote
				// is recorded and no cooldown starts.
				if(voteType.isPaid() && !isPurchased(voteType.getGooglePlayProductId())) {
					PurchaseDialog purchaseDialog = new PurchaseDialog(context);
					purchaseDialog.init(context, voteType, view);
					purchaseDialog.show();
					
					VictoriousHelper.createTrackingEvent()
						    .addParam(AnalyticsParam.ProductIdentifier, voteType.getVoteTypeId())
						    .logEventWithParams(AnalyticsEvent.UserDidSelectLockedVoteType);
				}
				else {
					adapter.addVote(voteType.getVoteTypeId());
					// The container is looked up on every vote, so the host context must be an
					// Activity whose layout has media_container_parent.
					mediaContainer = (ViewGroup)((Activity)context).findViewById(R.id.media_container_parent);
					VoteFlightView voteFlightView = new VoteFlightView(BallisticsView.this, position, voteType);
					mediaContainer.addView(voteFlightView);
					voteFlightView.bringToFront();
					voteFlightView.launch();
					listener.onUrls(voteType.getTracking().getBallisticCount());
					AnalyticsTracker.logEvent(AnalyticsEvent.UserDidVoteSequence);
					Requests.sendTrackingPingWithStreamId(
							voteType.getTracking().getShare(), sequence.getStreamId());
					
					// The new expiry is now plus the cooldown, for example 1,000,000 + 30,000 =
					// 1,030,000, which the check above and init both read.
					cooldownTracker.addEmKey(voteType.getVoteTypeName(), currentTime + cooldownDuration);
					AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
					Intent alarmIntent = new Intent(context.getApplicationContext(), GcmIntentService.class);
					alarmIntent.putExtra("BALLISTIC", voteType.getVoteTypeName());
                    alarmIntent.putExtra("notif_data", VictoriousHelper.
                            findBallisticsCooldownNotification(Model.getInstance().getInitData().getScaffold().getLocalNotifications()));
					// The alarm counts the same duration on the elapsed-realtime clock, so it
					// fires after that much uptime even if the wall clock is changed.
					PendingIntent pending = PendingIntent.getService(context.getApplicationContext(), ScreenType.BALLISTIC_REQUESTCODE.requestCode, alarmIntent, PendingIntent.FLAG_ONE_SHOT);
					alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + cooldownDuration, pending);
				}
			} else {
				DebugLog.debug("BALLISTIC", "can't hit "+voteType.getVoteTypeName()+" yet, current:"+currentTime+"|cooldown:"+cooldownExpiry+", diff:"+(currentTime-cooldownExpiry));
			}
		}
	};

	/**
	 * Whether a button is currently drawn in its pressed scale, so repeated events for the same
	 * state do nothing.
	 */
	private boolean scaled;
	private OnTouchListener touchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_MOVE:
					// Only ACTION_DOWN asks for the scaled state; move, up and cancel all clear
					// it. Returning false leaves the event to the list, so item clicks still fire.
					updateScaleAt((int) event.getX(), (int) event.getY(), action == MotionEvent.ACTION_DOWN);
					break;
			}
			return false;
		}
	};

	/**
	 * Acts only when the state flips. The adapter position under the point, minus the first
	 * visible position, gives the child index; when no item is hit, the index is out of range,
	 * getChildAt returns null, and nothing is scaled.
	 */
	final void updateScaleAt(int x, int y, boolean containsScale) {
		if (scaled != containsScale) {
			scaled = containsScale;
			int pos = listView.pointToPosition(x, y) - listView.getFirstVisiblePosition();

			final VoteButtonView child = (VoteButtonView) listView.getChildAt(pos);
			if (child != null) {
				child.setScale(containsScale);
			}
		}
	}

	/*
	 * Loads an image in advance, without a listener
	 */
	final void preloadImage(String gif) {
		final CircularImageOptions options = CircularImageOptions.getInstance();
		// Passing a null listener fills the image loader's caches without reporting back when
		// loading finishes.
		options.loadImage(gif, (com.nostra13.universalimageloader.core.listener.ImageLoadingListener) null);
	}

	/*
	 * Can be used to check if image is cached
	 */
	final boolean isImageCached(String gif) {
		final CircularImageOptions options = CircularImageOptions.getInstance();

		// Checks the disk cache only; an image held solely in memory counts as not cached.
		return com.nostra13.universalimageloader.utils.DiskCacheUtils.findInCache(gif, options.getDiskCache()) != null;
	}

	/**
	 * Checks whether the cache holds entries for the image uri
	 *
	 * @param uri image uri
	 * @return true if at least one cached entry was found
	 */
	final boolean hasCachedFiles(String uri) {
		final CircularImageOptions options = CircularImageOptions.getInstance();
		// Checks the memory cache only, counting every cached bitmap size stored for the uri.
		return (com.nostra13.universalimageloader.utils.MemoryCacheUtils.findCachedBitmapsForImageUri(uri, options.getMemoryCache()).size() > 0);
	}

	public BallisticsView(Context context) {
		super(context);
		init();
	}

	public BallisticsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BallisticsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

    /**
     * All constructors funnel here. Handler and refreshTask are field initializers, which Java
     * runs before the constructor body, so both exist when init posts the task.
     */
    private void init() {
		context = getContext();

		cooldownTracker = AppToolkit.getInstance().getPreferences();
		long currentTime = System.currentTimeMillis();
		List<VoteType> votes = Model.getInstance().getInitData().getVoteTypes();
		for (VoteType vote : votes) {
			// Resets any cooldown that would still not have started if it ran a full duration, for
			// example after the clock moves back. With duration 30,000, stored expiry 200,000 and
			// now 100,000: 170,000 > 100,000, so the expiry becomes 130,000. No wait can then
			// exceed one full cooldown.
			if (currentTime < (cooldownTracker.getEmKeyExpiry(vote.getVoteTypeName())-vote.getCooldownDuration())) {
				cooldownTracker.addEmKey(vote.getVoteTypeName(), currentTime + vote.getCooldownDuration());
			}
		}

        adapter = new VoteTypeAdapter(context);

        listView = new HorzListView(context);
        listView.setPadding(Styles.padding, Styles.padding, Styles.padding, Styles.padding);
        listView.setGravity(Gravity.CENTER);
        listView.setSpacing(Styles.spacing);
        listView.setFadingEdgeLength(0);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(itemClickListener);
        listView.setOnTouchListener(touchListener);
        addView(listView);
        
        handler.post(refreshTask);
    }

	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	public boolean isPurchased(String productId) {
        // A vote type counts as bought when its product id is in the purchases stored in
        // preferences.
        appState = AppToolkit.getInstance();
        return appState.getPreferences().getPurchases().contains(productId);
	}
	
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
        handler.post(refreshTask);
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    	// Removes every pending run of the task so the 100 ms loop stops while the view is off
    	// screen.
    	handler.removeCallbacks(refreshTask);
    }
    
	/**
	 * Bound to the looper of the thread that builds the view, so refreshTask touches the list on
	 * that thread.
	 */
	Handler handler = new Handler();
    Runnable refreshTask = new Runnable() {
		@Override
		public void run() {
    		// Only VoteButtonView children refresh; other children in the list are skipped.
    		for(int i=0; i<listView.getChildCount(); i++) {
    			if(listView.getChildAt(i) instanceof VoteButtonView) 
    				((VoteButtonView)listView.getChildAt(i)).refreshCooldown();
    		}
        	// Reposts itself, so the loop runs every 100 ms until onDetachedFromWindow removes it.
        	handler.postDelayed(this, 100);
		}
    };

	public void setBallisticsInvocationListener(UrlListCallback listener) {
		this.listener = listener;
	}

	/**
	 * The sequence supplies the stream id for the tracking ping on each vote and is also passed to
	 * the adapter for its buttons.
	 */
	public void setSequence(Sequence sequence) {
        this.sequence = sequence;
		adapter.setSequence(sequence);
	}
	
}
