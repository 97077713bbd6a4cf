/*
 * An ImageView whose measured height is always set equal to its measured width, so it is always
 * square.
 */
package com.daltaro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GalleryImageView
  extends ImageView
{
  public GalleryImageView(Context context)
  {
    super(context);
  }
  
  public GalleryImageView(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }
  
  public GalleryImageView(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }
  
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
  {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int measuredWidth = getMeasuredWidth();
    // The height from the normal pass is discarded: a result of 300 by 180 becomes 300 by 300.
    setMeasuredDimension(measuredWidth, measuredWidth);
  }
}
