/*
 * Draws one poll answer that shows the page's graph bitmap at rest and, when a result is revealed,
 * swaps to a blank icon, sweeps a highlighted copy across it and draws the check overlay on top.
 * The view is its own animator listener. animateReveal sets up the state and starts a
 * ValueAnimator, onAnimationUpdate moves one edge of the clip rectangle and invalidates, and
 * onDraw paints the highlight through that rectangle. onAnimationEnd then leaves the full
 * highlight as the base image.
 */
package com.daltaro.activities;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.placeholder.StyleHelper;
import com.evlalio.android.Effects;
import com.evlalio.android.Resource;

/**
 * Poll answer view.
 * <p/>
 * Displays the poll graph and highlight animation.
 *
 * @see PollPage
 */
class PollAnswerView extends ImageView implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
    final PollPage pollPage;

    private final Bitmap normalBitmap;
    private final Bitmap highlightBitmap;
    private final Bitmap checkBitmap;

    private final Rect checkBounds = new Rect();
    /**
     * The slice of highlightBitmap revealed so far; the same rect is used as source and
     * destination, so each part of the highlight lands where it sits in the bitmap.
     */
    private final Rect clipBounds = new Rect();

    private Bitmap currentBitmap;
    private Bitmap overlayBitmap;

    private boolean animating;
    /**
     * True when the sweep runs right to left, so updates move the left edge instead of the right.
     */
    private boolean reversed;

    public PollAnswerView(final PollPage pollPage) {
        super(pollPage);
        this.pollPage = pollPage;

        setImageBitmap(pollPage.graphBitmap);

        normalBitmap = Resource.getBitmap(StyleHelper.getPollBlankIconId());
        // Built once per view from the blank icon, with white as the key color and the page's
        // selected color as the replacement.
        highlightBitmap = Effects
                .createChromaKeyComposite(normalBitmap, Color.WHITE, pollPage.selectedColorArgb, 2f);

        checkBitmap = Resource.getBitmap(R.drawable.poll_check);

        currentBitmap = pollPage.graphBitmap;
    }

    final void resetBitmaps() {
        currentBitmap = pollPage.graphBitmap;
        overlayBitmap = null;
    }

    /**
     * null resets to the graph, true sweeps left to right, and false sweeps right to left. With
     * width 300 and false, the clip starts at left = right = 300 and the animator lowers its left
     * edge to 0.
     */
    final void animateReveal(Boolean revealResult) {
        if (revealResult == null) {
            resetBitmaps();
        } else {
            animating = true;
            reversed = !revealResult;

            int width = getWidth();
            int from = reversed ? width : 0;
            int to = reversed ? 0 : width;
            clipBounds.right = clipBounds.left = reversed ? width : 0;
            clipBounds.bottom = getHeight();

            currentBitmap = normalBitmap;
            overlayBitmap = checkBitmap;

            ValueAnimator revealAnim = ValueAnimator.ofInt(from, to);
            revealAnim.addUpdateListener(this);
            revealAnim.addListener(this);

            // Half the media container width is the reference span, so a view that wide animates
            // for exactly mediumAnimTime. A view twice as wide takes twice as long, keeping
            // the sweep speed constant.
            float mediaWidth = pollPage.mediaContainer.getWidth() >> 1;
            int duration = (int) ((float) width / mediaWidth * PollPage.mediumAnimTime);
            revealAnim.setDuration(duration);
            revealAnim.start();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        canvas.drawBitmap(currentBitmap, 0, 0, null);
        if (animating) {
            canvas.drawBitmap(highlightBitmap, clipBounds, clipBounds, null);
        }
        if (overlayBitmap != null) {
            // checkBounds is refilled on every draw from the view and overlay sizes, so a resized
            // view places the overlay from its current size.
            Effects.calcCenter(width, height, overlayBitmap.getWidth(), overlayBitmap.getHeight(), true, checkBounds);
            canvas.drawBitmap(overlayBitmap, null, checkBounds, null);
        }
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The full highlight becomes the base bitmap, so clearing animating stops only the clipped
        // redraw and the highlight stays; the check overlay also remains.
        currentBitmap = highlightBitmap;
        animating = false;
        invalidate();
    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        int value = (int) animation.getAnimatedValue();
        // Only the moving edge changes; the other edge stays where animateReveal put it.
        if (reversed) {
            clipBounds.left = value;
        } else {
            clipBounds.right = value;
        }
        invalidate();
    }
}
