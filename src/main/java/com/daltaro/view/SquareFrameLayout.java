/*
 * A FrameLayout made square by passing the width spec as the height spec as well.
 */
package com.daltaro.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout
  extends FrameLayout
{
  public SquareFrameLayout(Context context)
  {
    super(context);
  }
  
  public SquareFrameLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr)
  {
    super(context, attrs, defStyleAttr);
  }
  
  @TargetApi(21)
  public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
  {
    super(context, attrs, defStyleAttr, defStyleRes);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    // The frame and its children are measured against the same height limit as the width. An exact
    // 400 px width gives a 400 by 400 frame; a wrap-content width caps the height at the same
    // limit, but the height may come out smaller.
    super.onMeasure(widthMeasureSpec, widthMeasureSpec);
  }
}
