/*
 * Builds views and layout parameters in code and converts sizes using the context's display
 * metrics. Static methods make layout parameters and set the text unit shared by all instances.
 * Instance factories pass every view through created, which gives it a generated id unless the
 * instance was made without id stamping.
 */
package com.evlalio.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Builds views and layout parameters in code and converts sizes for the screen. Views made by an
 * instance get a fresh id each, unless it was made by {@link #createNoIdInstance}.
 */
public class Tools {

   /**
    * Shared by all instances; sizes default to scale-independent pixels.
    */
   private static int textUnit = TypedValue.COMPLEX_UNIT_SP;

   private final Context context;
   /**
    * Decided at construction; only createNoIdInstance turns it off.
    */
   private final boolean stampIds;

   // Constructors:

   public Tools(Context context) {
      this(context, true);
   }

   private Tools(Context context, boolean stampIds) {
      this.context = context;
      this.stampIds = stampIds;
   }

   /**
    * An instance whose new views are left without ids.
    */
   public static Tools createNoIdInstance(Context context) {
      return new Tools(context, false);
   }


   // Static methods:

   /**
    * Sets the unit (a TypedValue.COMPLEX_UNIT_* value) in which setTextSize reads sizes.
    */
   public static void initTextUnit(int unit) {
      textUnit = unit;
   }

   /**
    * Zero width and wrapped height with the given weight: a share of a horizontal row.
    */
   public static LinearLayout.LayoutParams linearParam(float weight) {
      // Weights 1 and 2 on two such views give them one third and two thirds of the row's free
      // width.
      return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
   }

   public static LinearLayout.LayoutParams linearParam(int width, int height) {
      return new LinearLayout.LayoutParams(width, height);
   }

   public static LinearLayout.LayoutParams linearParam(int width, int height, float weight) {
      return new LinearLayout.LayoutParams(width, height, weight);
   }

   public static FrameLayout.LayoutParams frameParam(int width, int height, int gravity) {
      return new FrameLayout.LayoutParams(width, height, gravity);
   }

   /**
    * Relative layout parameters with rules given as pairs: a rule (RelativeLayout verb) and its
    * anchor view, or null for a rule without anchor. An anchor without id gets one.
    */
   public static RelativeLayout.LayoutParams relativeParam(int width, int height, Object... rules) {
      final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
      // Rules are read in pairs, so a trailing unpaired element is ignored; (ALIGN_PARENT_TOP,
      // null, BELOW, header) adds two rules.
      for (int i = 0; i + 1 < rules.length; i += 2) {
         // Elements of the wrong type throw ClassCastException.
         final int verb = (Integer)rules[i];
         final View anchor = (View)rules[i + 1];
         if (anchor == null) {
            params.addRule(verb);
         }
         else {
            if (anchor.getId() == View.NO_ID) {
               // A rule needs the anchor's id, so an anchor without one is given a generated id.
               anchor.setId(View.generateViewId());
            }
            params.addRule(verb, anchor.getId());
         }
      }
      return params;
   }

   /**
    * Wrap-content relative layout parameters with the given rule/anchor pairs (see relativeParam).
    */
   public static RelativeLayout.LayoutParams relativeRules(Object... rules) {
      // Shorthand for relativeParam with WRAP_CONTENT width and height.
      return relativeParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, rules);
   }


   // Screen:

   public Context getContext() {
      return context;
   }

   private DisplayMetrics metrics() {
      // Metrics are read on every call, so sizes follow the current configuration.
      return context.getResources().getDisplayMetrics();
   }

   /**
    * Screen width in pixels.
    */
   public int width() {
      return metrics().widthPixels;
   }

   /**
    * Screen height in pixels.
    */
   public int height() {
      return metrics().heightPixels;
   }

   /**
    * Pixels for the given density-independent size.
    */
   public int px(float dp) {
      // At density 1.5, 10 dp becomes 15 pixels; the result is rounded to the nearest pixel.
      return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics()));
   }

   public void setTextSize(TextView view, float size) {
      // The size is read in the unit set by initTextUnit, not always in scale-independent pixels.
      view.setTextSize(textUnit, size);
   }

   /**
    * Height in pixels of the text drawn with the paint.
    */
   public int getTextHeight(Paint paint, String text) {
      final Rect bounds = new Rect();
      // The bounds tightly enclose the drawn glyphs, so text with descenders measures taller than
      // text without them.
      paint.getTextBounds(text, 0, text.length(), bounds);
      return bounds.height();
   }

   /**
    * Returns the same params so the call can be used inline.
    */
   public <P extends ViewGroup.MarginLayoutParams> P setMargin(P params, int left, int top, int right, int bottom) {
      params.setMargins(left, top, right, bottom);
      return params;
   }


   // Views:

   /**
    * Gives the view a fresh id.
    */
   public <V extends View> V stamp(V view) {
      // A fresh id is set even when the view already has one.
      view.setId(View.generateViewId());
      return view;
   }

   public <V extends View> V stamp(V view, int id) {
      view.setId(id);
      return view;
   }

   private <V extends View> V created(V view) {
      // Every factory below ends here, so stampIds decides the ids of all views built by the
      // instance.
      return stampIds ? stamp(view) : view;
   }

   public View newView() {
      return created(new View(context));
   }

   public View newView(int color) {
      final View view = newView();
      view.setBackgroundColor(color);
      return view;
   }

   public FrameLayout newFrame(View... children) {
      // Children are added in order, so later children draw on top.
      final FrameLayout frame = created(new FrameLayout(context));
      for (View child : children) {
         frame.addView(child);
      }
      return frame;
   }

   public TextView newText(int textId) {
      final TextView text = created(new TextView(context));
      text.setText(textId);
      return text;
   }

   public Button newButton(int textId, View.OnClickListener listener) {
      final Button button = created(new Button(context));
      button.setText(textId);
      button.setOnClickListener(listener);
      return button;
   }

   public ImageView newImage() {
      return created(new ImageView(context));
   }

   public ImageView newImage(int imageId) {
      // Built through newImage, so the image view is stamped only once.
      final ImageView image = newImage();
      image.setImageResource(imageId);
      return image;
   }

   public ImageView newImage(int imageId, View.OnClickListener listener) {
      final ImageView image = newImage(imageId);
      image.setOnClickListener(listener);
      return image;
   }

   public ImageView newImage(Drawable drawable) {
      final ImageView image = newImage();
      image.setImageDrawable(drawable);
      return image;
   }

   public ImageView newImage(Drawable drawable, View.OnClickListener listener) {
      final ImageView image = newImage(drawable);
      image.setOnClickListener(listener);
      return image;
   }

}
