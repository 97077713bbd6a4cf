/*
 * Base for marquee views whose ViewPager pages by itself: subclasses call setCustomScroller to put
 * a DurationScroller into the pager and initAutoScroll to start an AutoScrollHandler. A touch
 * pauses paging and shortens scrolls to 200 ms, and lifting the finger restores 1500 ms and
 * resumes the timer. The window turning invisible or visible cancels or reschedules the timer.
 * needsScrollWorkaround is fixed per device when the class loads and tells the handler whether to
 * check the view's on-screen position before each advance.
 */
package com.daltaro.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.daltaro.Styles;
import com.daltaro.model.Stream;

import java.lang.reflect.Field;

/** An auto scrolling marquee */
public abstract class BaseMarqueeView extends FrameLayout {
	final static int visibleThreshold = Styles.offscreenThreshold;
	private AutoScrollHandler autoScrollHandler = null;
	protected DurationScroller scroller;
	static boolean needsScrollWorkaround;

	static {
		// False only for the matched manufacturer on API 16 or 17; on every other device the
		// handler checks the view's position.
		if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN || Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1) && Build.MANUFACTURER.contains("samsung")) {
			needsScrollWorkaround = false;
		} else {
			needsScrollWorkaround = true;
		}
	}

	/**
	 * Read by MarqueeTouchListener, which disables it during a touch; it stays null until
	 * setSwipeRefreshLayout is called.
	 */
	SwipeRefreshLayout swipeRefreshLayout;

	public BaseMarqueeView(Context context) {
		super(context);
	}

	protected void initAutoScroll(final View view, final ViewPager pager) {
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener());
		autoScrollHandler = new AutoScrollHandler(view, pager);
		autoScrollHandler.scheduleAdvance();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Before initAutoScroll there is no timer to pause, so touches pass straight through.
		if (autoScrollHandler == null) {
			return super.dispatchTouchEvent(event);
		} else {
			switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					if ( scroller != null )
						scroller.setScrollDuration(200);
					autoScrollHandler.cancelAdvance();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					if ( scroller != null )
						scroller.setScrollDuration(1500);
					autoScrollHandler.scheduleAdvance();
					break;
			}
		}

		return super.dispatchTouchEvent(event);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (autoScrollHandler != null) {
			if (visibility != View.VISIBLE) {
				autoScrollHandler.cancelAdvance();
			} else {
				autoScrollHandler.scheduleAdvance();
			}
		}
	}

	protected void setCustomScroller(ViewPager pager) {
		try {
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			scroller = new DurationScroller(pager.getContext());
			// Replaces the pager's private scroller by reflection. If the lookup or the set
			// throws, the exception is swallowed and the pager keeps its default scroller.
			field.set(pager, scroller);
		} catch (IllegalAccessException | IllegalArgumentException | NoSuchFieldException e) {}
	}

	public void setSwipeRefreshLayout(SwipeRefreshLayout s) {
		swipeRefreshLayout = s;
	}

	public abstract void setMarqueeStream(Stream stream);
}
