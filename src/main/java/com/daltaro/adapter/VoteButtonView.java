/*
 * Draws one vote option as an icon with a circular cooldown ring, a lock overlay for paid options
 * not yet bought, and a vote count underneath. setVoteType binds a VoteType: it reads the count
 * and the purchased product ids from the owning VoteTypeAdapter, then shows either the lock or the
 * progress ring. The ring's value comes from an expiry time kept in user preferences under the
 * vote type's name. refreshCooldown recomputes that value and needs setVoteType to have run first,
 * because it reads the stored voteType.
 */
package com.daltaro.adapter;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.daltaro.AppToolkit;
import com.daltaro.Styles;
import com.daltaro.UserPreferences;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.model.ContentView;
import com.daltaro.model.Model;
import com.daltaro.model.VoteType;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.evlalio.android.Resource;

public class VoteButtonView extends LinearLayout {
    private ImageView lockIcon;
    /**
     * The owning adapter, which supplies the context, the tools, the vote counts and
     * selectedVoteIds.
     */
    final VoteTypeAdapter factory;
    private FrameLayout container;
    private ImageView icon;
    private TextView countText;
    private DonutProgress progress;
    private ImageView lockedCircle;
    private FrameLayout iconHolder;
    private UserPreferences voteHistory;
    private VoteType voteType;
    private boolean paid;
    private boolean unlocked;

    public VoteButtonView(VoteTypeAdapter adapter) {
        super(adapter.ctx);
        factory = adapter;
        initViews();
        // voteHistory is assigned after initViews, which does not read it; updateProgress, which
        // does read it, is only reached through later calls.
        voteHistory = AppToolkit.getInstance().getPreferences();
    }

    /**
     * The stored value is treated as the time the cooldown ends, and the ring's maximum is the
     * cooldown. With no stored expiry (0), the ring shows full. Otherwise the progress is now -
     * (end - cooldown), capped at the cooldown. For example, with a cooldown of 60000 and an end
     * 20000 after now, the progress is 40000, two thirds full.
     */
    private void updateProgress(VoteType voteType) {
        long now = System.currentTimeMillis();
        long end = voteHistory.getEmKeyExpiry(voteType.getVoteTypeName());
        int cooldown = voteType.getCooldownDuration();
        progress.setMax(cooldown);
        if (end == 0) {
            progress.setProgress(cooldown);
        } else {
            int progr = (int) Math.min(cooldown, now - (end - cooldown));
            progress.setProgress(progr);
        }
    }

    private void initViews() {
        icon = factory.tools.newImage();
        lockIcon = factory.tools.newImage();
        lockedCircle = factory.tools.newImage();
        progress = new DonutProgress(factory.ctx);
        progress.setFinishedStrokeColor(VoteTypeAdapter.white);
        progress.setUnfinishedStrokeColor(VoteTypeAdapter.translucentWhite);
        progress.setTextSize(0);
        // Converts 3dp to pixels for both stroke widths; this is 9 pixels at density 3.
        float pixel = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, factory.ctx.getResources().getDisplayMetrics());
        progress.setFinishedStrokeWidth(pixel);
        progress.setUnfinishedStrokeWidth(pixel);
        // Rotating by -90 degrees moves the ring's starting point from the right side to the top.
        progress.setRotation(-90);
        lockIcon.setImageResource(R.drawable.eb_lock_paid);
        int pad = Styles.itemPadding;
        icon.setPadding(pad, pad, pad, pad);
        icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The tint is applied to the same drawable object that was just set on lockedCircle.
        Drawable d = Resource.getImage(R.drawable.eb_locked_circle);
        lockedCircle.setImageDrawable(d);
        Styles.tintDrawable(d, Styles.accentColor);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;

        container = new FrameLayout(factory.ctx);
        // iconHolder stacks the circle, the ring and the icon, with later children drawn on top;
        // the lock icon sits over them at the top centre of the container.
        iconHolder = new FrameLayout(factory.ctx);
        iconHolder.addView(lockedCircle);
        iconHolder.addView(progress);
        iconHolder.addView(icon);
        container.addView(iconHolder);
        container.addView(lockIcon, lp);

        countText = Styles.createTextView("", Styles.captionStyle, Color.WHITE, factory.tools);
        countText.setPadding(0, 0, 0, Styles.textPadding);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        addView(container, VoteTypeAdapter.iconSize, VoteTypeAdapter.iconSize);
        addView(countText, MATCH_PARENT, WRAP_CONTENT);

        // toggle ballistic count visibility based on ContentView
        ContentView contentView = Model.getInstance().getInitData().getScaffold().getContentView();
        // The count is shown only for a standard content view that has the count enabled.
        // INVISIBLE rather than GONE keeps the button's height the same either way.
        if (contentView instanceof ContentView.StandardContentView) {
            ContentView.StandardContentView sContentView = (ContentView.StandardContentView) contentView;
            if (sContentView.getShowBallisticCount()) {
                countText.setVisibility(View.VISIBLE);
            } else {
                countText.setVisibility(View.INVISIBLE);
            }
        } else {
            countText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Switches to the cooldown ring and hides the lock, without recomputing the progress.
     */
    public void showProgress() {
        lockedCircle.setVisibility(View.GONE);
        lockIcon.setVisibility(View.GONE);
        progress.setVisibility(View.VISIBLE);
    }

    public void refreshCooldown() {
        updateProgress(voteType);
    }

    public VoteType getVoteType() {
        return voteType;
    }

    /**
     * When relative is true the icon padding is removed so the icon fills its holder; when false
     * the item padding is restored. setVoteType always ends by calling this with false.
     */
    public void setScale(boolean relative) {
        if (relative) {
            iconHolder.setPadding(0, 0, 0, 0);
        } else {
            int pad = Styles.itemPadding;
            iconHolder.setPadding(pad, pad, pad, pad);
        }
    }

    public void setVoteType(VoteType vt) {
        voteType = vt;
        long count = factory.getVoteCount(vt.getVoteTypeId());
        paid = vt.isPaid();
        countText.setText(VictoriousHelper.formatCount(count));

        // The option counts as unlocked when its store product id is in the adapter's
        // selectedVoteIds.
        unlocked = factory.selectedVoteIds.contains(voteType.getGooglePlayProductId());
        // Only a paid option that is not unlocked shows the lock and hides the ring; free or
        // unlocked options show their cooldown progress.
        if (paid && !unlocked) {
            lockedCircle.setVisibility(View.VISIBLE);
            lockIcon.setVisibility(VISIBLE);
            progress.setVisibility(GONE);
        } else {
            lockedCircle.setVisibility(GONE);
            lockIcon.setVisibility(GONE);
            updateProgress(vt);
            progress.setVisibility(View.VISIBLE);
        }
        // Passing false tells the image loader not to check the view's actual size when decoding.
        ImageViewAware imageAware = new ImageViewAware(icon, false);
        CircularImageOptions.getInstance().displayImage(voteType.getIcon().getImageUrl(), imageAware);

        int pad = Styles.edgePadding;
        setPadding(pad, Styles.topPadding, pad, pad);
        setScale(false);
    }
}
