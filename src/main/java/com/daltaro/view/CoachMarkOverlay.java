/*
 * Decides which coach mark, if any, to show for a named screen, and shows it as an overlay on the
 * activity's content frame. showFor reads the coach mark list and the ids already viewed from
 * preferences. It then schedules either a positioned "toast" card or an arrow card pointing at a
 * view tagged with the target string, each 500 ms later on a shared static handler. Each overlay
 * fades and slides in, then dismisses itself after its display duration or on a touch. The reverse
 * animation removes the overlay from its parent when it ends or is cancelled.
 */
package com.daltaro.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.UserPreferences;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Background;
import com.daltaro.model.Coachmark;
import com.daltaro.model.Model;

import java.util.List;
import java.util.Set;

public class CoachMarkOverlay extends FrameLayout {
    /**
     * Shared by every showFor call; clearing it with removeCallbacksAndMessages(null) before each
     * post drops any coach mark still waiting out its 500 ms delay, so only the latest request is
     * shown.
     */
    private static final Handler sUiHandler = new Handler();
    /**
     * Both sets are built by createAnimators and stay null until it runs, which is why the start
     * methods check for null.
     */
    private AnimatorSet showAnimator;
    private AnimatorSet hideAnimator;
    /**
     * Per-overlay timer for the automatic dismiss; onTouchEvent removes the pending
     * dismissRunnable from it before running it directly, so the timer cannot start a second hide.
     */
    private final Handler delayHandler = new Handler();
    private final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            // The parent check skips the hide once the overlay has already left the view tree.
            if(getParent() != null) {
                startHideAnimation();
            }
        }
    };

    /**
     * Must run after the inflated card has been added to this overlay, because the card is found
     * through this view's findViewById; both show methods call it right after addView. The card's
     * current translationY is captured here as the rest position for both animations.
     */
    private void createAnimators() {
        View coachmarkCard =  findViewById(R.id.coachmark_card);

        // A raw pixel offset: the show set starts the card 35 px above its rest Y and slides it
        // down while fading alpha 0 to 1 over 150 ms; the hide set plays the reverse, sliding 35
        // px up while fading out.
        int translation = 35;
        showAnimator = new AnimatorSet();
        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(coachmarkCard, View.ALPHA, 0.0f, 1f);
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(
                coachmarkCard,
                View.TRANSLATION_Y,
                coachmarkCard.getTranslationY() - translation,
                coachmarkCard.getTranslationY());
        showAnimator.playTogether(alphaAnim, translationAnim);
        showAnimator.setDuration(150);

        hideAnimator = new AnimatorSet();
        alphaAnim = ObjectAnimator.ofFloat(coachmarkCard, View.ALPHA, 1.0f, 0.0f);
        translationAnim = ObjectAnimator.ofFloat(
                coachmarkCard,
                View.TRANSLATION_Y,
                coachmarkCard.getTranslationY(),
                coachmarkCard.getTranslationY() - translation);
        hideAnimator.playTogether(alphaAnim, translationAnim);
        hideAnimator.setDuration(150);
        // Removal happens on both end and cancel, so a hide cut short still takes the overlay off
        // screen; the parent check guards against removing it twice.
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(getParent() != null) {
                    ((ViewGroup) getParent()).removeView(CoachMarkOverlay.this);
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                if(getParent() != null) {
                    ((ViewGroup) getParent()).removeView(CoachMarkOverlay.this);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    public CoachMarkOverlay(Context context) {
        super(context);
    }

    public CoachMarkOverlay(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Returns without showing anything when the list is null or the welcome flow is still pending.
     * Otherwise it scans the list in order, skipping viewed ids, and picks a toast or an arrow
     * coach mark as traced below.
     */
    public static void showFor(String screen, final Activity activity) {
        DebugLog.debug("CoachMarkOverlay", "checking coachmark for " + screen);

        final UserPreferences session = AppToolkit.getInstance().getPreferences();

        List<Coachmark> coachmarks = Model.getInstance().getInitData().getScaffold().getCoachmarks();

        if (coachmarks == null) {
            DebugLog.debug("CoachMarkOverlay", "returning, no coachmarks");
            return;
        }

        if (session.shouldPlayWelcome()) {
            DebugLog.debug("CoachMarkOverlay", "returning, ftue still needs playing");
            return;
        }

        Set<String> viewedCoachmarks = session.getCoachmarks();

        Coachmark coachmarkToAnchor = null;

        for (int i = 0; i < coachmarks.size(); i++) {
            final Coachmark coachmark = coachmarks.get(i);
            if (!viewedCoachmarks.contains(coachmark.getId())) { //First check for previously "seen" coachmarks and skip.
                // The break only ends the scan; an arrow coach mark already picked earlier is
                // still shown below. For example, with [A unseen and listing this screen, B unseen
                // with a null target], A is shown.
                if (coachmark.getDisplayTarget() == null || screen == null) { //stop searching on a missing target or screen id
                    break;
                }
                // compareTo == 0 is an exact, case-sensitive match. A toast match wins over any
                // arrow match found earlier: with [A listing this screen, B targeting this
                // screen], B is shown as a toast and A is not.
                if (coachmark.getDisplayTarget().compareTo(screen) == 0) { //found a floating/toast coachmark. Show it and return.
                    DebugLog.debug("CoachMarkOverlay", "coachmarkId: " + coachmark.getId() + "|showing toast for " + screen);
                    // The id is recorded before the delay, so it counts as viewed even if a later
                    // showFor call cancels this post within 500 ms.
                    session.addCoachmark(coachmark.getId());
                    sUiHandler.removeCallbacksAndMessages(null); //remove existing pending delayed coach marks
                    sUiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showToast(activity, coachmark.getToastVerticalLocation(), coachmark.getCurrentScreenText(), coachmark.getTextColor(), coachmark.getBackground(), coachmark.getDisplayDuration());
                        }
                    }, 500);
                    return;
                } else { //otherwise it may be an anchored/arrow coachmark; keep checking the rest.
                    DebugLog.debug("CoachMarkOverlay", "checking displayScreens in CoachmarkId:" + coachmark.getId() + "|" + coachmark.getDisplayScreens().toString());
                    if (coachmark.isDisplayScreenInList(screen)) { //there's an anchored/arrow coachmark that matches...
                        // Entries reaching this branch have a non-null display target, so the tag
                        // search below never receives a null tag from this path.
                        if (coachmarkToAnchor == null) { //only the first match is kept.
                            coachmarkToAnchor = coachmark;
                        }
                    }
                }
            }
        }

        // A final copy is needed because the anonymous Runnable cannot capture coachmarkToAnchor,
        // which the loop reassigns.
        final Coachmark coach = coachmarkToAnchor;

        if (coach != null) { //if we found at least one coachmark, create it.
            sUiHandler.removeCallbacksAndMessages(null); //remove existing pending delayed coach marks
            sUiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DebugLog.debug("CoachMarkOverlay", "coachmarkId:" + coach.getId() + "|looking for target tag:" + coach.getDisplayTarget());
                    ViewGroup root = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
                    View coachMarkView = findTaggedView(coach.getDisplayTarget(), root);
                    // When no visible tagged view is found, nothing is shown and the id is not
                    // recorded, so a later showFor call for the same screen can try again.
                    if (coachMarkView != null) {
                        DebugLog.debug("CoachMarkOverlay", "showing coachmarkId:" + coach.getId() + "|target tag found:" + coach.getDisplayTarget());
                        session.addCoachmark(coach.getId());
                        showArrowCoachMark(activity, coach.getRelatedScreenText(), coach.getTextColor(), coach.getBackground(), coachMarkView, coach.getDisplayDuration());
                    }
                }
            }, 500);
        }

    }

    /**
     * Depth-first, pre-order search: the node itself is tested before its children, and children
     * are tried left to right, returning the first match. An invisible parent is still searched;
     * only the matched view itself must be VISIBLE.
     */
    static View findTaggedView(String tag, View view) {
        if (view != null) {
            if (CoachMarkOverlay.matchesTag(tag, view)) {
                return view;
            } else {
                View result = null;

                if (view instanceof ViewGroup) {
                    for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
                        View child = ((ViewGroup) view).getChildAt(index);
                        if (child != null) {
                            View viewWithId = findTaggedView(tag, child);
                            if (viewWithId != null) {
                                result = viewWithId;
                                break;
                            }
                        }
                    }
                }
                return result;
            }
        } else {
            return null;
        }

    }

    private void startShowAnimation() {
        if(showAnimator != null) {
            showAnimator.start();
        }
    }

    /**
     * Builds an overlay the size of the display, styles the label, then places the card and one
     * arrow relative to the target's on-screen position before attaching, animating and starting
     * the dismiss timer.
     */
    private static void showArrowCoachMark(Activity activity, String text, int textColor, Background background, View view, int displayDuration) {
        CoachMarkOverlay coachMarkOverlay = new CoachMarkOverlay(activity);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
        coachMarkOverlay.setLayoutParams(params);

        LinearLayout coachMarkToastContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.coachmark, coachMarkOverlay, false);
        TextView coachmarkLabel = (TextView) coachMarkToastContainer.findViewById(R.id.coackmark_label);
        coachmarkLabel.setTextColor(textColor);

        // Only a SolidColorBackground tints the label; other Background types keep the layout's
        // own background. For a LayerDrawable, only the layer at index 1 is tinted with SRC_ATOP,
        // so that layer must exist; any other background is replaced by the plain colour.
        if (background instanceof Background.SolidColorBackground) {
            if (coachmarkLabel.getBackground() instanceof LayerDrawable) {
                ((LayerDrawable) coachmarkLabel.getBackground()).getDrawable(1).setColorFilter(((Background.SolidColorBackground) background).getColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                coachmarkLabel.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
            }
        }

        LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );
        // 15 dp margins on the left and right only; applyDimension converts dp to pixels for the
        // current display density.
        linearLayoutParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0);
        coachmarkLabel.setLayoutParams(linearLayoutParam);

        coachmarkLabel.setGravity(Gravity.CENTER);
        coachmarkLabel.setText(text);
        coachmarkLabel.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())
        );

        FrameLayout arrowTopShape = (FrameLayout) coachMarkToastContainer.findViewById(R.id.coachmark_top_arrow);
        ImageView arrowTop = (ImageView) coachMarkToastContainer.findViewById(R.id.coachmark_top_arrow_color);
        FrameLayout arrowBottomShape = (FrameLayout) coachMarkToastContainer.findViewById(R.id.coachmark_bottom_arrow);
        ImageView arrowBottom = (ImageView) coachMarkToastContainer.findViewById(R.id.coachmark_bottom_arrow_color);
        int targetPos[] = new int[2];
        view.getLocationOnScreen(targetPos);

        // A target whose top is in the upper half of the screen gets the top arrow with the card
        // below it; otherwise the card goes above with the bottom arrow. For example, on a 1920
        // px-tall screen a target at y=400 takes the top branch.
        if (targetPos[1] < (size.y) / 2) {
            arrowTopShape.setVisibility(View.VISIBLE);
            // Measuring with UNSPECIFIED specs fills in the measured sizes of the arrow and label
            // before any layout pass, so they can be used for placement right away.
            coachMarkToastContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Centres the arrow on the target horizontally: a target at x=100 that is 200 px wide,
            // with a 40 px arrow, gives 100 + 100 - 20 = 180.
            arrowTopShape.setX(((float) targetPos[0]) + (view.getWidth() / 2) - (arrowTopShape.getMeasuredWidth() / 2));
            arrowTopShape.setY(arrowTopShape.getY() + (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics())));
            // Both arrow branches tint the arrow only for a SolidColorBackground, as above.
            if (background instanceof Background.SolidColorBackground) {
                arrowTop.setColorFilter(((Background.SolidColorBackground) background).getColor());
            }
            // The card's top sits at the target's vertical centre; a target at y=400 and 100 px
            // tall puts the card at 450.
            coachMarkToastContainer.setY(targetPos[1] + (view.getHeight() / 2));
        } else {
            arrowBottomShape.setVisibility(View.VISIBLE);
            coachMarkToastContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            arrowBottomShape.setX(((float) targetPos[0]) + (view.getWidth() / 2) - (arrowBottomShape.getMeasuredWidth() / 2));
            // Shifts the arrow up by 2 dp, mirroring the 2 dp downward shift in the top branch.
            arrowBottomShape.setY(arrowBottomShape.getY() - (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, activity.getResources().getDisplayMetrics())));
            if (background instanceof Background.SolidColorBackground) {
                arrowBottom.setColorFilter(((Background.SolidColorBackground) background).getColor());
            }
            // Places the card so it ends above the target's centre: a target at y=1500 and 100 px
            // tall, with a 200 px label and a 30 px arrow, gives 1500 - 50 - 200 - 30 = 1220.
            coachMarkToastContainer.setY(targetPos[1] - (view.getHeight() / 2) - (coachmarkLabel.getMeasuredHeight()) - arrowBottomShape.getMeasuredHeight());
        }

        // The order matters: the card must be inside the overlay before createAnimators looks it
        // up, and the animators must exist before the show animation and the dismiss timer run.
        coachMarkOverlay.addView(coachMarkToastContainer);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(coachMarkOverlay);
        coachMarkOverlay.createAnimators();
        coachMarkOverlay.startShowAnimation();
        // displayDuration is handed to postDelayed, so it is in milliseconds.
        coachMarkOverlay.setDelayedRunnable(displayDuration);
    }

    /**
     * Shows the card without positioning any arrow, placed by FrameLayout gravity from the
     * location string.
     */
    private static void showToast(Activity activity, String verticalToastLoaction, String text, int textColor, Background background, int displayDuration) {
        CoachMarkOverlay coachMarkOverlay = new CoachMarkOverlay(activity);
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size.x, size.y);
        coachMarkOverlay.setLayoutParams(params);

        LinearLayout coachMarkToastContainer = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.coachmark, coachMarkOverlay, false);
        TextView coachmarkLabel = (TextView) coachMarkToastContainer.findViewById(R.id.coackmark_label);
        coachmarkLabel.setTextColor(textColor);

        if (background instanceof Background.SolidColorBackground) {
            if (coachmarkLabel.getBackground() instanceof LayerDrawable) {
                ((LayerDrawable) coachmarkLabel.getBackground()).getDrawable(1).setColorFilter(((Background.SolidColorBackground) background).getColor(), PorterDuff.Mode.SRC_ATOP);
            } else {
                coachmarkLabel.setBackgroundColor(((Background.SolidColorBackground) background).getColor());
            }
        }

        coachmarkLabel.setGravity(Gravity.CENTER);
        coachmarkLabel.setText(text);
        coachmarkLabel.setPadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics()),
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, activity.getResources().getDisplayMetrics())
        );

        FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT );

        // Null is checked first because compareTo on a null string would throw. Both error
        // branches return before anything is attached, so no toast appears, although showFor has
        // already marked the id as viewed.
        if (verticalToastLoaction == null){
            DebugLog.error("CoachMarkOverlay", "toast vertical location unrecognized");
            return;
        } else if (verticalToastLoaction.compareTo("top") == 0) {
            frameLayoutParam.gravity = Gravity.TOP;
            // "top": 125 dp below the top edge and 15 dp at each side.
            frameLayoutParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 125, activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0);
        } else if (verticalToastLoaction.compareTo("middle") == 0) {
            frameLayoutParam.gravity = Gravity.CENTER;
            // "middle": centred, with only the 15 dp side margins.
            frameLayoutParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0,(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0);
        } else if (verticalToastLoaction.compareTo("bottom") == 0) {
            frameLayoutParam.gravity = Gravity.BOTTOM;
            // "bottom": 60 dp above the bottom edge and 15 dp at each side.
            frameLayoutParam.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()), 0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, activity.getResources().getDisplayMetrics()));
        } else {
            DebugLog.error("CoachMarkOverlay", "toast vertical location unrecognized");
            return;
        }

        coachMarkToastContainer.setLayoutParams(frameLayoutParam);
        coachMarkOverlay.addView(coachMarkToastContainer);
        ((FrameLayout) activity.findViewById(android.R.id.content)).addView(coachMarkOverlay);
        coachMarkOverlay.createAnimators();
        coachMarkOverlay.startShowAnimation();
        coachMarkOverlay.setDelayedRunnable(displayDuration);
    }

    /**
     * Called by dismissRunnable; the null check covers a call made before createAnimators has run.
     */
    final void startHideAnimation() {
        if(hideAnimator != null) {
            hideAnimator.start();
        }
    }

    /**
     * The tag is read under the key R.id.coachmark_view_tag, not the plain view tag; it must be a
     * String equal to id, and the view itself must be VISIBLE.
     */
    private static boolean matchesTag(String id, View view) {
        return view != null
                && view.getTag(R.id.coachmark_view_tag) != null
                && view.getTag(R.id.coachmark_view_tag) instanceof String
                && view.getTag(R.id.coachmark_view_tag).toString().compareTo(id) == 0
                && view.getVisibility() == View.VISIBLE;
    }

    /**
     * Requires createAnimators to have run. Both show methods call it right after attaching the
     * overlay, before any touch can arrive.
     */
    private boolean isHideAnimating() {
        return hideAnimator.isRunning();
    }

    /**
     * Posts the dismiss after delay milliseconds on this overlay's own handler.
     */
    private void setDelayedRunnable(int delay) {
        delayHandler.postDelayed(dismissRunnable, delay);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While the hide is not running, a touch cancels the timer and starts the hide at once.
        // Once the hide is running, later events skip this block.
        if(!isHideAnimating()) {
            delayHandler.removeCallbacks(dismissRunnable);
            dismissRunnable.run();
        }

        return super.onTouchEvent(event);
    }
}
