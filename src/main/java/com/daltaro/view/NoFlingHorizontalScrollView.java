/*
 * A HorizontalScrollView that never flings, so scrolling stops where the finger lifts instead of
 * coasting on.
 */
package com.daltaro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class NoFlingHorizontalScrollView
  extends HorizontalScrollView
{
  public NoFlingHorizontalScrollView(Context context)
  {
    super(context);
  }
  
  public NoFlingHorizontalScrollView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public NoFlingHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  /**
   * This constructor relies on the four-argument base constructor, which exists only from API 21.
   */
  @TargetApi(21)
  public NoFlingHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  /**
   * The empty body replaces the base momentum scroll; velocityX is ignored.
   */
  @Override
  public void fling(int velocityX) {}
}
