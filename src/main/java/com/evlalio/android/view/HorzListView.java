/*
 * Lays out every adapter item side by side in one row and scrolls it. A data change or a new
 * adapter only sets a flag; the next measure pass rebuilds the children from the adapter, reusing
 * old children as convert views, and records the row's total width. Layout places children left to
 * right from that width and the gravity. Both layout and touch keep the horizontal scroll within
 * the row. Touch handling takes over horizontal drags past the touch slop and turns a short tap
 * into an item click.
 */
package com.evlalio.android.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A horizontal list: every item of the adapter laid out in one row, spaced apart, placed by the
 * gravity when the row is narrower than the view, and scrolled by dragging when it is wider. A
 * tap reports the item to the item-click listener. Child i shows item i.
 */
public class HorzListView extends AdapterView<ListAdapter> {

   private ListAdapter adapter;
   /**
    * Set by setAdapter and the observer and cleared by onMeasure when it repopulates, so many
    * changes between passes cost one rebuild.
    */
   private boolean dataChanged;
   private int spacing;
   private int gravity = Gravity.START | Gravity.TOP;
   /**
    * Sum of child widths plus the gaps, set in onMeasure and read by onLayout and scrollToClamped.
    */
   private int rowWidth;

   private final int touchSlop;
   /**
    * Touch start and the scroll offset at that moment; drag scrolling is measured from these, not
    * from the previous event.
    */
   private float downX;
   private int downScrollX;
   /**
    * True once the finger has moved further than touchSlop horizontally; decides between scrolling
    * and a tap.
    */
   private boolean dragging;

   private final DataSetObserver observer = new DataSetObserver() {
      @Override
      public void onChanged() {
         dataChanged = true;
         requestLayout();
         invalidate();
      }

      @Override
      public void onInvalidated() {
         // Treats invalidation like a change, so the row is rebuilt from whatever the adapter now
         // reports.
         onChanged();
      }
   };

   public HorzListView(Context context) {
      super(context);
      touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
   }


   // Settings:

   /**
    * Pixels between neighbouring items.
    */
   public void setSpacing(int spacing) {
      this.spacing = spacing;
      requestLayout();
   }

   public void setGravity(int gravity) {
      this.gravity = gravity;
      requestLayout();
   }


   // AdapterView:

   @Override
   public ListAdapter getAdapter() {
      return adapter;
   }

   @Override
   public void setAdapter(ListAdapter adapter) {
      if (this.adapter != null) {
         this.adapter.unregisterDataSetObserver(observer);
      }
      this.adapter = adapter;
      if (adapter != null) {
         adapter.registerDataSetObserver(observer);
      }
      // Clears the old adapter's children so they are not offered to the new adapter as convert
      // views.
      removeAllViewsInLayout();
      dataChanged = true;
      requestLayout();
      invalidate();
   }

   @Override
   public View getSelectedView() {
      return null;
   }

   /**
    * Scrolls the item to the start of the view, as far as the row allows.
    */
   @Override
   public void setSelection(int position) {
      // Child index is position minus the first visible position; an out-of-range position yields
      // a null child and nothing scrolls.
      final View child = getChildAt(position - getFirstVisiblePosition());
      if (child != null) {
         scrollToClamped(child.getLeft() - getPaddingLeft());
      }
   }

   /**
    * The position of the item at the point (view coordinates), or INVALID_POSITION.
    */
   public int pointToPosition(int x, int y) {
      final Rect frame = new Rect();
      for (int i = getChildCount() - 1; i >= 0; i--) {
         final View child = getChildAt(i);
         if (child.getVisibility() == VISIBLE) {
            child.getHitRect(frame);
            // Children sit in content coordinates, so the point is shifted by the scroll: with
            // scrollX 100, a tap at x 20 hits the child spanning 100 to 150.
            if (frame.contains(x + getScrollX(), y + getScrollY())) {
               return getFirstVisiblePosition() + i;
            }
         }
      }
      return INVALID_POSITION;
   }


   // Layout:

   /**
    * Makes the children match the adapter's items, reusing each old child as the convert view.
    */
   private void populate() {
      final int count = adapter == null ? 0 : adapter.getCount();
      // Old children are captured before detaching so each can be offered back to the adapter at
      // the same index.
      final View[] old = new View[getChildCount()];
      for (int i = 0; i < old.length; i++) {
         old[i] = getChildAt(i);
      }
      detachAllViewsFromParent();
      for (int i = 0; i < count; i++) {
         final View convert = i < old.length ? old[i] : null;
         final View child = adapter.getView(i, convert, this);
         ViewGroup.LayoutParams params = child.getLayoutParams();
         if (params == null) {
            params = generateDefaultLayoutParams();
         }
         // A returned convert view is still detached, so it is reattached in place and its slot
         // cleared; any other view is added fresh.
         if (child == convert) {
            attachViewToParent(child, i, params);
            old[i] = null;
         }
         else {
            addViewInLayout(child, i, params, true);
         }
      }
      // Old children the adapter did not reuse, all of them when the count drops to zero, are
      // removed for good.
      for (View view : old) {
         if (view != null) {
            removeDetachedView(view, false);
         }
      }
   }

   @Override
   protected LayoutParams generateDefaultLayoutParams() {
      return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
   }

   @Override
   protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
      if (dataChanged) {
         dataChanged = false;
         populate();
      }
      // Children get an unbounded width so each reports its natural width, while the height
      // follows the parent's constraint.
      final int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
      int width = 0;
      int height = 0;
      final int count = getChildCount();
      for (int i = 0; i < count; i++) {
         final View child = getChildAt(i);
         measureChild(child, unbounded, heightMeasureSpec);
         width += child.getMeasuredWidth();
         height = Math.max(height, child.getMeasuredHeight());
      }
      // Gaps only between items: widths 40, 60 and 50 with spacing 10 give 150 + 20 = 170.
      rowWidth = width + (count > 1 ? spacing * (count - 1) : 0);
      // Asks for the row plus padding, limited by the parent's spec; a wider row is scrolled
      // rather than squeezed.
      setMeasuredDimension(
         resolveSize(rowWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
         resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
   }

   @Override
   protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
      final int availWidth = right - left - getPaddingLeft() - getPaddingRight();
      final int availHeight = bottom - top - getPaddingTop() - getPaddingBottom();
      int x = getPaddingLeft();
      // Horizontal gravity only applies when the row leaves space; absolute gravity turns START
      // and END into left or right for the layout direction. With 300 px available and a 170 px
      // row, centering shifts the row by 65.
      if (rowWidth < availWidth) {
         final int horizontal = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
         if (horizontal == Gravity.CENTER_HORIZONTAL) {
            x += (availWidth - rowWidth) / 2;
         }
         else if (horizontal == Gravity.RIGHT) {
            x += availWidth - rowWidth;
         }
      }
      final int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
      for (int i = 0; i < getChildCount(); i++) {
         final View child = getChildAt(i);
         final int w = child.getMeasuredWidth();
         final int h = child.getMeasuredHeight();
         int y = getPaddingTop();
         if (vertical == Gravity.CENTER_VERTICAL) {
            y += (availHeight - h) / 2;
         }
         else if (vertical == Gravity.BOTTOM) {
            y += availHeight - h;
         }
         child.layout(x, y, x + w, y + h);
         x += w + spacing;
      }
      // Re-clamps the current scroll because the view or the row may have shrunk since it was set.
      scrollToClamped(getScrollX());
   }

   private void scrollToClamped(int x) {
      // The largest offset is the row width minus the inner width, never below zero: a 500 px row
      // in a 300 px interior allows 0 to 200, so 250 becomes 200, and a row that fits stays at 0.
      final int max = Math.max(0, rowWidth - (getWidth() - getPaddingLeft() - getPaddingRight()));
      scrollTo(Math.max(0, Math.min(x, max)), 0);
   }


   // Touch:

   @Override
   public boolean onInterceptTouchEvent(MotionEvent event) {
      // Records every gesture start and takes over the stream only once a horizontal move passes
      // touchSlop, so children still receive taps.
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downScrollX = getScrollX();
            dragging = false;
            break;
         case MotionEvent.ACTION_MOVE:
            if (Math.abs(event.getX() - downX) > touchSlop) {
               dragging = true;
            }
            break;
      }
      return dragging;
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // Returning true for every event keeps the gesture coming here; after interception no DOWN
      // arrives, so the start recorded in onInterceptTouchEvent is used.
      switch (event.getActionMasked()) {
         case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downScrollX = getScrollX();
            dragging = false;
            break;
         case MotionEvent.ACTION_MOVE:
            final float dx = event.getX() - downX;
            if (!dragging && Math.abs(dx) > touchSlop) {
               dragging = true;
            }
            if (dragging) {
               // Scroll follows the finger from the start: from scroll 100, dragging right by 30
               // px asks for 70.
               scrollToClamped(downScrollX - Math.round(dx));
            }
            break;
         case MotionEvent.ACTION_UP:
            // An up without a drag is a tap; its point is in view coordinates, which
            // pointToPosition converts.
            if (!dragging && adapter != null) {
               final int position = pointToPosition((int)event.getX(), (int)event.getY());
               if (position != INVALID_POSITION) {
                  performItemClick(getChildAt(position - getFirstVisiblePosition()), position, adapter.getItemId(position));
               }
            }
            dragging = false;
            break;
         case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
      }
      return true;
   }

}
