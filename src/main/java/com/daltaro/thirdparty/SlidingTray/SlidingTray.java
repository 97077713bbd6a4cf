/*
 * Positions two children by a single value, the handle's top, and changes that value by touch or
 * animation. At rest the top comes from expanded and the bottom offset; during a drag or animation
 * it comes from trackTop, which moveTo clamps and lays out directly. Touch handling records the
 * start position on down, starts a drag past the touch slop and, on release, hands over to
 * animateTo, whose end callback calls open() or reset() to return to a resting state.
 */
package com.daltaro.thirdparty.SlidingTray;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A drawer that slides up from the bottom of its own area. Its first child is the handle, its
 * second child the content, laid out right under the handle. Closed, the handle's bottom sits at
 * the tray's bottom plus the bottom offset (a negative offset raises it); open, the handle is at
 * the top and the content fills the rest. Tapping the handle opens or closes the tray, dragging
 * it moves the tray, and on release it settles open or closed, whichever is nearer. Touches
 * above the handle go to the views under the tray.
 */
public class SlidingTray extends ViewGroup {

	/** Told when the tray has come fully open. */
	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	/**
	 * Milliseconds for every settle animation, whatever the distance travelled.
	 */
	private static final int ANIMATION_DURATION = 250;

	private int bottomOffset;
	/**
	 * The resting state; it is consulted only while trackTop is -1.
	 */
	private boolean expanded;
	/** Top of the handle while dragging or animating; -1 when it rests open or closed. */
	private int trackTop = -1;
	private ValueAnimator animator;
	private OnDrawerOpenListener onDrawerOpenListener;

	/**
	 * Smallest finger travel, in pixels, that counts as a drag rather than a tap.
	 */
	private final int touchSlop;
	/**
	 * True from a down on the handle until up or cancel; dragging becomes true only once the slop
	 * is exceeded.
	 */
	private boolean tracking;
	private boolean dragging;
	private float downY;
	/**
	 * Handle top at the down event; a drag places the handle at this value plus the finger's
	 * travel.
	 */
	private int downTop;

	public SlidingTray(Context context) {
		this(context, null);
	}

	public SlidingTray(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidingTray(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	private View getHandle() {
		return getChildAt(0);
	}

	private View getContent() {
		return getChildAt(1);
	}

	/** Height of the handle, as last measured. */
	public int getHandleSize() {
		View handle = getHandle();
		// Returns 0 when there is no handle, so closedTop then equals the height plus the offset.
		return handle == null ? 0 : handle.getMeasuredHeight();
	}

	/** Moves the closed handle down by offset pixels (up for a negative offset). */
	public void setBottomOffset(int offset) {
		if (offset != bottomOffset) {
			bottomOffset = offset;
			requestLayout();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener listener) {
		this.onDrawerOpenListener = listener;
	}

	/** Opens the tray at once. */
	public void open() {
		stopAnimation();
		trackTop = -1;
		expanded = true;
		requestLayout();
		invalidate();
		// The listener is told on every call, including the one at the end of an opening
		// animation, while reset() tells nobody.
		if (onDrawerOpenListener != null) {
			onDrawerOpenListener.onDrawerOpened();
		}
	}

	/** Closes the tray at once, dropping any drag or animation under way. */
	public void reset() {
		stopAnimation();
		tracking = false;
		dragging = false;
		trackTop = -1;
		expanded = false;
		requestLayout();
		invalidate();
	}

	private int openedTop() {
		return 0;
	}

	private int closedTop() {
		// With height 800 and handle 60, offset 0 gives 740 and offset -20 gives 720, so the
		// handle's bottom sits 20 pixels above the tray's bottom.
		return getHeight() + bottomOffset - getHandleSize();
	}

	private int currentTop() {
		// moveTo always stores a value of at least 0 because it applies the max last, so -1 never
		// collides with a tracked position.
		if (trackTop >= 0) {
			return trackTop;
		}
		return expanded ? openedTop() : closedTop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		View handle = getHandle();
		int handleHeight = 0;
		if (handle != null) {
			// The handle is measured with the tray's own specs; the content then gets exactly the
			// height left below it, e.g. 800 - 60 = 740, so when open its bottom meets the tray's
			// bottom.
			measureChild(handle, widthMeasureSpec, heightMeasureSpec);
			handleHeight = handle.getMeasuredHeight();
		}
		View content = getContent();
		if (content != null) {
			content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - handleHeight), MeasureSpec.EXACTLY));
		}
		// Takes the spec sizes whatever their mode, so the tray always fills the size offered to
		// it.
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Every layout pass uses the current drag or animation position, so a requestLayout during
		// a drag does not snap the handle back.
		layoutAt(currentTop());
	}

	private void layoutAt(int top) {
		View handle = getHandle();
		if (handle == null) {
			return;
		}
		int width = getWidth();
		// Centers the handle horizontally: width 400 with a 100-wide handle gives left 150.
		int handleLeft = (width - handle.getMeasuredWidth()) / 2;
		handle.layout(handleLeft, top, handleLeft + handle.getMeasuredWidth(), top + handle.getMeasuredHeight());
		View content = getContent();
		if (content != null) {
			int contentTop = top + handle.getMeasuredHeight();
			// The content spans from x 0 directly under the handle and moves with it, so when
			// closed it lies below the tray's visible area.
			content.layout(0, contentTop, content.getMeasuredWidth(), contentTop + content.getMeasuredHeight());
		}
	}

	private void moveTo(int top) {
		// Clamped into the travel range: with closedTop 740, 900 becomes 740 and -30 becomes 0.
		// The children are then placed directly without a layout pass, which keeps each drag or
		// animation frame cheap.
		trackTop = Math.max(openedTop(), Math.min(closedTop(), top));
		layoutAt(trackTop);
		invalidate();
	}

	private boolean isOnHandle(float y) {
		int top = currentTop();
		// Tests against the live position, so the handle can be grabbed in the middle of an
		// animation.
		return y >= top && y < top + getHandleSize();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// The down is recorded here too, because a child may consume it and onTouchEvent
				// would then never see it.
				tracking = isOnHandle(event.getY());
				dragging = false;
				downY = event.getY();
				downTop = currentTop();
				// Returning false leaves the gesture with the child until a drag starts.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (tracking && Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
					stopAnimation();
					// Returning true takes the rest of the gesture from the child: the child gets
					// a cancel and later events go to onTouchEvent, where dragging is already set.
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				if (!isOnHandle(event.getY())) {
					// A down outside the handle is not claimed, so it goes on to the views
					// beneath.
					return false;
				}
				tracking = true;
				dragging = false;
				downY = event.getY();
				downTop = currentTop();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!tracking) {
					return false;
				}
				if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
					dragging = true;
					stopAnimation();
				}
				if (dragging) {
					// All travel since the down is added, including the slop, so the handle lines
					// up with the finger at once: downTop 740 and the finger 200 pixels higher
					// give moveTo(540).
					moveTo(downTop + (int) (event.getY() - downY));
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (!tracking) {
					return false;
				}
				tracking = false;
				if (dragging) {
					dragging = false;
					int top = currentTop();
					// The nearer end wins: top 300 with closedTop 740 gives 300 < 440, so it
					// opens; an exact tie closes.
					animateTo(top - openedTop() < closedTop() - top);
				} else {
					// A tap with no drag toggles the tray.
					animateTo(!expanded);
				}
				return true;
			case MotionEvent.ACTION_CANCEL:
				// Only a real drag is settled; a cancelled tap leaves the tray where it was.
				if (tracking && dragging) {
					int top = currentTop();
					animateTo(top - openedTop() < closedTop() - top);
				}
				tracking = false;
				dragging = false;
				return true;
			default:
				// Other actions, such as extra pointers, are claimed only while tracking.
				return tracking;
		}
	}

	/** Slides the tray from where it is to open (or closed), then rests it there. */
	private void animateTo(final boolean open) {
		stopAnimation();
		// Starts from currentTop, so a settle after a drag continues from where the finger left
		// the handle.
		animator = ValueAnimator.ofInt(currentTop(), open ? openedTop() : closedTop());
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				moveTo((Integer) animation.getAnimatedValue());
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			// ValueAnimator still calls onAnimationEnd after a cancel; this flag keeps a cancelled
			// slide from forcing a resting state.
			private boolean cancelled;

			@Override
			public void onAnimationCancel(Animator animation) {
				cancelled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animator = null;
				if (cancelled) {
					return;
				}
				if (open) {
					// open() and reset() clear trackTop, so layout is driven by expanded again.
					open();
				} else {
					reset();
				}
			}
		});
		animator.start();
	}

	private void stopAnimation() {
		if (animator != null) {
			ValueAnimator running = animator;
			// Cleared before cancel because cancel runs the end callbacks at once; a reentrant
			// stopAnimation then finds nothing, and the old animator's callbacks finish before
			// animateTo assigns a new one.
			animator = null;
			running.cancel();
		}
	}
}
