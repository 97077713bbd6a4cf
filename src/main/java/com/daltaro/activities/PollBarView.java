/*
 * A poll answer bar: a TextView that paints its own background, first a solid fill and, while
 * animating, a highlight rectangle sweeping across it. animateHighlight(null) only restores the
 * base color. true sweeps the highlight from the left edge, false from the right. The view listens
 * to its own ValueAnimator: each update moves one edge of the rectangle and redraws. The end sets
 * the whole fill to the highlight color and clears animating.
 */
package com.daltaro.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

import com.daltaro.Styles;

class PollBarView extends TextView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    final PollPage page;
    private final int highlightColor;
    private final int baseColor;
    private final Paint paint;
    /**
     * fromRight picks which edge moves; animating decides whether onDraw paints the highlight
     * rectangle.
     */
    private boolean fromRight, animating;
    /**
     * fillColor covers the whole bar; highlightLeft and highlightRight are the rectangle's pixel
     * bounds.
     */
    private int fillColor, highlightLeft, highlightRight;

    public PollBarView(PollPage page, String label, int fillColor) {
        super(page);
        this.page = page;
        highlightColor = page.selectedColorArgb;
        paint = new Paint();
        baseColor = this.fillColor = fillColor;
        setText(label);
        setTextColor(Color.WHITE);
        setTypeface(Styles.pollFont.getTypeface());
        page.noIdTools.setTextSize(this, Styles.pollFont.getFontSize());
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    /**
     * Does not stop a running animator, whose end will still switch the fill to the highlight
     * color.
     */
    final void resetFill() {
        fillColor = baseColor;
        invalidate();
    }

    final void animateHighlight(Boolean selected) {
        if (selected == null)
            resetFill();
        else {
            animating = true;
            fromRight = !selected;
            // Read at call time, so the bar must already be laid out to have a sweep distance.
            int w = getWidth();
            int start = fromRight ? w : 0;
            int stop = fromRight ? 0 : w;

            // initialize
            fillColor = baseColor;
            // Both edges start at one side, so the rectangle has no width. For w 400 and selected
            // false, both edges are 400 and the animator runs 400 to 0 on the left edge.
            highlightRight = highlightLeft = fromRight ? w : 0;

            // start animating
            ValueAnimator va = ValueAnimator.ofInt(start, stop);
            va.addUpdateListener(this);
            va.addListener(this);
            // The delay grows with the graph's half width relative to the bar width: a 100 px half
            // graph on a 400 px bar gives a quarter of mediumAnimTime, that much is cut from
            // the run, and half of it is waited before starting.
            int varDelay = (int) (((float) (page.graphBitmap.getWidth() >> 1) / (float) w) * PollPage.mediumAnimTime);
            va.setDuration(PollPage.mediumAnimTime - varDelay);
            va.setStartDelay(varDelay >> 1);
            va.start();
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // When the sweep finishes, the whole bar takes the highlight color and the rectangle is no
        // longer drawn.
        fillColor = highlightColor;
        animating = false;
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }

    // ValueAnimator callback
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (Integer) animation.getAnimatedValue();
        if (fromRight) {
            // Sweeping from the right moves the left edge toward 0. Otherwise the right edge moves
            // toward w.
            highlightLeft = value;
        } else {
            highlightRight = value;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(),
                h = getHeight();
        paint.setColor(fillColor);
        // Fill first, then the highlight over it, then super.onDraw so the label text stays on
        // top.
        canvas.drawRect(0, 0, w, h, paint);
        if (animating) {
            paint.setColor(highlightColor);
            canvas.drawRect(highlightLeft, 0, highlightRight, h, paint);
        }
        super.onDraw(canvas);
    }
}
