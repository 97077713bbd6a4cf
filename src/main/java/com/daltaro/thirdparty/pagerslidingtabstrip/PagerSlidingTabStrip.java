/*
 * Keeps a horizontally scrolling row of equal-width text tabs in step with a ViewPager.
 * setViewPager registers an internal page listener and builds the tabs through
 * notifyDataSetChanged. The listener then updates the current page and scroll fraction, selects
 * and centres tabs, and forwards every event to the delegate. onDraw reads that shared position
 * state to draw the underline, sliding it between neighbouring tabs. Style setters store their
 * value and restyle the existing tabs, and tabs made later take the stored styles.
 */
package com.daltaro.thirdparty.pagerslidingtabstrip;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs over a ViewPager, one per page titled with the adapter's page title. Tapping a
 * tab shows its page; the current page's tab is selected and underlined, the underline following
 * the pager as it scrolls. Page changes are passed on to the listener set with
 * setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	/**
	 * The only child of the scroll view. It holds one TextView per page in page order, so a
	 * child's index equals its page index.
	 */
	private final LinearLayout tabsContainer;
	private final Paint indicatorPaint = new Paint();
	private final int indicatorHeight;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener delegatePageListener;
	/**
	 * The page the underline starts from, and how far (0 up to but not including 1) it has moved
	 * towards the next page. The page listener writes these and onDraw reads them.
	 */
	private int currentPosition;
	private float currentPositionOffset;

	private int textSize = 14;
	private Typeface typeface;
	private int typefaceStyle = Typeface.BOLD;
	private ColorStateList textColor = ColorStateList.valueOf(0xFF666666);
	private Drawable tabBackground;

	/**
	 * Updates the strip's own position state before passing each event on, so the strip is already
	 * current when the delegate hears of the event.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			currentPosition = position;
			currentPositionOffset = positionOffset;
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			currentPosition = position;
			currentPositionOffset = 0f;
			selectTab(position);
			invalidate();
			if (delegatePageListener != null) {
				delegatePageListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// When scrolling stops, the position is taken again from the pager's current item, so
			// the underline comes to rest under exactly one tab.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				currentPosition = pager.getCurrentItem();
				currentPositionOffset = 0f;
				invalidate();
			}
			if (delegatePageListener != null) {
				delegatePageListener.onPageScrollStateChanged(state);
			}
		}
	};

	public PagerSlidingTabStrip(Context context) {
		this(context, null);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Fill viewport stretches the tab row to the strip's width so the weighted tabs share it.
		// setWillNotDraw(false) is needed so that onDraw runs for this container.
		setFillViewport(true);
		setWillNotDraw(false);
		setHorizontalScrollBarEnabled(false);
		tabsContainer = new LinearLayout(context);
		tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
		tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(tabsContainer);
		// Three density-independent pixels: on a screen with density 2.0 this is 6 pixels,
		// truncated to an int.
		indicatorHeight = (int) (3 * getResources().getDisplayMetrics().density);
		indicatorPaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * Binds the strip to the pager, which must already have its adapter, and makes one tab per
	 * page at once.
	 */
	public void setViewPager(ViewPager pager) {
		if (pager.getAdapter() == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		pager.addOnPageChangeListener(pageListener);
		notifyDataSetChanged();
	}

	/** Remakes the tabs from the pager's adapter. */
	public void notifyDataSetChanged() {
		// Reads the pager's adapter, so setViewPager must have been called first. All tabs are
		// rebuilt rather than reused.
		tabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			CharSequence title = adapter.getPageTitle(i);
			TextView tab = new TextView(getContext());
			tab.setText(title != null ? title : "");
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			// Each click listener captures its own copy of the index and switches to that page.
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					PagerSlidingTabStrip.this.pager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the row.
			tabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
		// New tabs take the stored styles first; the selection then follows the pager's current
		// item with no scroll fraction.
		updateTabStyles();
		currentPosition = pager.getCurrentItem();
		currentPositionOffset = 0f;
		selectTab(currentPosition);
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.delegatePageListener = listener;
	}

	public LinearLayout getTabsContainer() {
		return tabsContainer;
	}

	/** Text size of the tab titles, in scaled pixels. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
		updateTabStyles();
	}

	public void setTypeface(Typeface typeface, int style) {
		this.typeface = typeface;
		this.typefaceStyle = style;
		updateTabStyles();
	}

	public void setTextColor(ColorStateList textColor) {
		this.textColor = textColor;
		updateTabStyles();
	}

	/** Background of every tab; each tab gets its own copy so each keeps its own state. */
	public void setTabBackground(Drawable tabBackground) {
		this.tabBackground = tabBackground;
		updateTabStyles();
	}

	/**
	 * Applies the stored text and background settings to every current tab, then redraws because
	 * the underline colour comes from textColor.
	 */
	private void updateTabStyles() {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) tabsContainer.getChildAt(i);
			tab.setTextSize(textSize);
			tab.setTypeface(typeface, typefaceStyle);
			tab.setTextColor(textColor);
			if (tabBackground != null) {
				// newDrawable makes a separate instance for each tab, and mutate keeps one tab's
				// state changes from reaching the others. A drawable without a constant state is
				// shared as is.
				Drawable.ConstantState state = tabBackground.getConstantState();
				tab.setBackground(state != null ? state.newDrawable(getResources()).mutate() : tabBackground);
			}
		}
		invalidate();
	}

	/**
	 * Only the tab at position is selected, which picks the selected colour from textColor. The
	 * strip then scrolls to centre that tab.
	 */
	private void selectTab(int position) {
		for (int i = 0; i < tabsContainer.getChildCount(); i++) {
			tabsContainer.getChildAt(i).setSelected(i == position);
		}
		View tab = tabsContainer.getChildAt(position);
		if (tab != null) {
			// Subtracting half the free space centres the tab. A tab at left 500 and width 200 in
			// a strip 600 wide gives 500 - (600 - 200) / 2 = 300. The result is clamped so it
			// never goes below 0.
			smoothScrollTo(Math.max(0, tab.getLeft() - (getWidth() - tab.getWidth()) / 2), 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// getChildAt gives null for an index out of range, so nothing is drawn when there are no
		// tabs.
		View tab = tabsContainer.getChildAt(currentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = tabsContainer.getChildAt(currentPosition + 1);
		// Moves both edges towards the next tab. With the current tab spanning 0 to 200, the next
		// spanning 200 to 400, and an offset of 0.25, the underline spans 50 to 250.
		if (currentPositionOffset > 0f && next != null) {
			left += (next.getLeft() - left) * currentPositionOffset;
			right += (next.getRight() - right) * currentPositionOffset;
		}
		// The underline takes the text colour for the selected state, or the default colour when
		// the list has none.
		indicatorPaint.setColor(textColor.getColorForState(new int[] { android.R.attr.state_selected }, textColor.getDefaultColor()));
		int height = getHeight();
		canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
	}
}
