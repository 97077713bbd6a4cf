/*
 * An EditText with a clear icon as its trailing compound drawable. A touch that goes down and
 * comes up within the icon's hit zone at the right edge empties the text and notifies an optional
 * listener. It also applies a Font's typeface and size.
 */
package com.daltaro.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Font;
import com.evlalio.android.Resource;

public class VicEditText
  extends EditText
{
  /**
   * The hit-zone width, measured from the right edge of the view: the icon's intrinsic width minus
   * Styles.padding, so a 48 px icon with 8 px padding gives a 40 px zone.
   */
  private int clearButtonWidth;
  /**
   * Set when a touch goes down inside the zone; cleared by a completed clear or by ACTION_CANCEL.
   */
  private boolean clearPressed;
  private View.OnClickListener clearListener;
  
  public VicEditText(Context context)
  {
    super(context);
    initClearButton();
  }
  
  public VicEditText(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
    initClearButton();
  }
  
  private void initClearButton()
  {
    // The drawable must not be null, because its intrinsic width is read below.
    Drawable clearDrawable = Resource.getImage(R.drawable.cancel_button);
    setCompoundDrawablePadding(Styles.padding);
    setCompoundDrawablesWithIntrinsicBounds(null, null, clearDrawable, null);
    this.clearButtonWidth = (clearDrawable.getIntrinsicWidth() - Styles.padding);
  }
  
  public void setFontAndColor(Font font, int color)
  {
    setFont(font);
    setTextColor(color);
  }
  
  // a press and release on the trailing clear icon empties the text
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    switch (event.getActionMasked())
    {
    case MotionEvent.ACTION_DOWN:
      // Compares the view-local X with getWidth(), so the hit zone holds wherever the parent sits on
      // screen.
      if (event.getX() >= getWidth() - this.clearButtonWidth) {
        this.clearPressed = true;
      }
      break;
    case MotionEvent.ACTION_UP:
      if ((this.clearPressed) && (event.getX() >= getWidth() - this.clearButtonWidth))
      {
        this.clearPressed = false;
        // TextView treats null text as empty, so this clears the field.
        setText(null);
        if (this.clearListener != null) {
          this.clearListener.onClick(this);
        }
      }
      break;
    case MotionEvent.ACTION_CANCEL:
      this.clearPressed = false;
      break;
    default:
      break;
    }
    // Every event is still passed to EditText, so cursor placement and focus work as usual, even
    // on the icon.
    return super.onTouchEvent(event);
  }
  
  public void setFont(Font font)
  {
    // font must not be null.
    setTypeface(font.getTypeface());
    // Scaled pixels, so the font size scales with the user's text-size setting.
    setTextSize(TypedValue.COMPLEX_UNIT_SP, font.getFontSize());
  }
  
  public void setOnClearListener(View.OnClickListener listener)
  {
    this.clearListener = listener;
  }
}
