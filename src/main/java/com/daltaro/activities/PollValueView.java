/*
 * A vertical column showing one answer's result, hidden until setValue is called. It has a
 * triangle image on top, drawn with TriangleShape, and a percent label below whose background
 * forms the bar. setValue colors both parts and animates the label's height, with an overshoot,
 * from the text height up to a height proportional to the percent. The view listens to its own
 * animator and requests a layout on every step.
 */
package com.daltaro.activities;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daltaro.Styles;
import com.evlalio.util.Utils;

class PollValueView extends LinearLayout implements ValueAnimator.AnimatorUpdateListener {
    final PollPage page;
    private TriangleShape shape;
    private ImageView image;
    private TextView label;

    public PollValueView(PollPage page) {
        super(page);
        this.page = page;

        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.FILL);
        setVisibility(GONE);

        shape = new TriangleShape();
        image = page.noIdTools.newImage();
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        // The triangle image is sized to the top graph bitmap.
        image.setImageDrawable(PollPage.createBar(shape, page.topGraphBitmap.getWidth(), page.topGraphBitmap.getHeight()));
        // The first answer's label is only initial text; setValue replaces it with the percent.
        label = Styles.createTextView(Utils.blankIfNull(page.firstAnswer.getLabel()), Styles.percentFont, Color.WHITE, page.noIdTools);
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(label, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setValue(float percent, int color) {
        setVisibility(VISIBLE);
        shape.setColor(color);
        // percent is a fraction: 0.375 becomes 38%.
        label.setText(Math.round(percent * 100) + "%");
        // The height of "100" in the label's paint, used as both the animation's starting height
        // and the minimum worth animating.
        int h = page.noIdTools.getTextHeight(label.getPaint(), "100");
        // Space left after the triangle and one line of text, scaled by percent. With graphWidth
        // 600, a 40 px triangle and h 30, a percent of 0.5 gives 265.
        int targetHeight = (int) ((page.graphWidth - page.topGraphBitmap.getHeight() - h) * percent);
        label.setBackgroundColor(color);
        // Animate only when the target height is enough to draw the label text.
        if (targetHeight >= h) {
            ValueAnimator va = ValueAnimator.ofInt(h, targetHeight);
            va.addUpdateListener(this);
            va.setInterpolator(new OvershootInterpolator());
            va.setDuration(PollPage.mediumAnimTime);
            va.start();
        } else {
            // Too small a target leaves the label at its text height instead of the MATCH_PARENT
            // it was added with.
            label.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        invalidate();
    }

    // ValueAnimator callback
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = label.getLayoutParams();
        // Each frame writes the animated height into the label's layout params, then requests a
        // new layout.
        lp.height = (Integer) animation.getAnimatedValue();
        requestLayout();
    }
}
