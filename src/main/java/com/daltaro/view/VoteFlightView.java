/*
 * Animates one vote as an image view over ballisticsView's media container. The constructor turns
 * the vote type's image URLs into an AnimationDrawable, using a static per-position cache that is
 * filled only when every image is already stored locally; otherwise it preloads the images and
 * removes itself. launch either plays the frames at once over the whole container, when the flight
 * duration is zero or less, or flies the first image from the tapped list row to a random point
 * above it and plays the frames there. Each playback removes the view after the vote type's
 * animation duration.
 */
package com.daltaro.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.VoteTypeAdapter;
import com.daltaro.imaging.CircularImageOptions;
import com.daltaro.model.VoteType;
import com.evlalio.android.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

class VoteFlightView extends ImageView {

	final BallisticsView ballisticsView;
	final VoteType voteType;

	private int durationMs;
	private int startLocation[];
	private int position;
	private int targetX;
	private int targetY;
	private int deltaX;
	private int deltaY;

	ValueAnimator xAnimator = ValueAnimator.ofFloat();
	ValueAnimator yAnimator = ValueAnimator.ofFloat();

	private AnimationDrawable frames;
	private final boolean instant;
	
	/**
	 * Removes this view from the media container. It is posted both when images are missing and at
	 * the end of playback.
	 */
	private Runnable removeRunnable =  new Runnable() {
		@Override
		public void run() {
			ballisticsView.mediaContainer.removeView(VoteFlightView.this);
		}
	};

	public VoteFlightView(BallisticsView mediaLayout, int pos, final VoteType t) {
		super(mediaLayout.getContext());
		this.ballisticsView = mediaLayout;
		this.setScaleType(ImageView.ScaleType.FIT_CENTER);
		this.voteType = t;

		this.position = pos;

		durationMs = t.getFlightDuration();
		// A flight duration of zero or less means no flight: launch plays the frames straight away
		// over the whole container.
		instant = durationMs <= 0;

		if ( !instant ) {
			float ms = t.getImageMacro().getScale();
			setScaleX(ms);
			setScaleY(ms);
		}

		frames = new AnimationDrawable();
		ArrayList<Drawable> f = BallisticsView.drawableCache.get(pos);
		List<String> images = t.getImages();
		// Each frame gets an equal share, so 1000 ms over 4 images gives 250 ms each; an empty
		// image list throws ArithmeticException here.
		int fd = t.getAnimationDuration() / images.size();
		boolean loadedFromCache = true;

		if (f == null) {
			f = new ArrayList<Drawable>(images.size());
			for (String url : images) {
				// Images already in memory or on disk are decoded synchronously. Any missing image
				// is fetched in the background, and this vote is dropped.
				if (mediaLayout.isImageCached(url) || mediaLayout.hasCachedFiles(url)) {
					Bitmap bm = CircularImageOptions.getInstance().loadImageSync(url);
					f.add(new BitmapDrawable(Resource.getResources(), bm));
				} else {
					mediaLayout.preloadImage(url);
					loadedFromCache = false;
				}
			}
			
			// Only a complete frame list is cached, so a later vote at this position retries the
			// missing images.
			if ( loadedFromCache ) {
				BallisticsView.drawableCache.put(pos, f);
			}
			else {
				post(removeRunnable);
				return;
			}
		}

		for (int i = 0; i < f.size(); i++)
			frames.addFrame(f.get(i), fd);
	}

	/**
	 * Initialized before the constructor body runs, like every field initializer, despite its
	 * place in the file.
	 */
	private Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {
		@Override
		public void onAnimationCancel(Animator animation) {
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			clearAnimation();
			playFlight(voteType);
		}

		@Override
		public void onAnimationRepeat(Animator animation) {
		}

		@Override
		public void onAnimationStart(Animator animation) {
		}
	};

	final void playFlight(VoteType t) {
		if (instant) {
			setLayoutParams(new RelativeLayout.LayoutParams(
					ballisticsView.mediaContainer.getWidth(),
					ballisticsView.mediaContainer.getHeight()));
			setX(0);
			setY(0);
		} else {
			setLayoutParams(new RelativeLayout.LayoutParams(
					BallisticsView.itemPadding, BallisticsView.itemPadding));
			setX(targetX);
			setY(targetY);
		}

		setImageDrawable(frames);
		frames.setOneShot(true);
		// Rewinds to the first frame so a reused drawable replays from the start.
		frames.selectDrawable(0);
		frames.start();
		postDelayed(removeRunnable, (long) t.getAnimationDuration());
	}

	public void launch() {
		Random random = new Random();

		startLocation = new int[2];
		// List children are indexed from the first visible row: position 7 with row 5 first
		// visible is child 2.
		View childView = ballisticsView.listView.getChildAt(position - ballisticsView.listView.getFirstVisiblePosition());
		childView.getLocationOnScreen(startLocation);

		if (instant) {
			playFlight(voteType);
		} else {
			setLayoutParams(new RelativeLayout.LayoutParams(
					BallisticsView.itemPadding, BallisticsView.itemPadding));
			setImageBitmap(CircularImageOptions.getInstance()
					.loadImageSync(voteType.getImages().get(0)));
			// Moves the start point up and left by half an icon.
			startLocation[0] -= VoteTypeAdapter.iconSize / 2;
			startLocation[1] -= VoteTypeAdapter.iconSize / 2;

			setX(startLocation[0]);
			setY(startLocation[1]);

			int xRange = VictoriousHelper.getDisplaySize((Activity) ballisticsView.context).x - BallisticsView.itemPadding-25;
			// Targets a random x from 25 up to the screen width minus itemPadding. Width 1080 with
			// itemPadding 100 gives xRange 955 and x in 25..979; a range of zero or less pins x at
			// 25.
			targetX = random.nextInt(xRange <= 0 ? 1 : xRange)+25;

			deltaX = targetX - startLocation[0];
			int yRange = startLocation[1] - 300;
			// Always rises by at least 300 px. A start y of 1000 gives yRange 700, a rise of
			// 300..999 and a target y of 1..700; a start at 300 or less rises exactly 300.
			deltaY = -(random.nextInt(yRange <= 0 ? 1 : yRange) + 300);
			targetY = startLocation[1] + deltaY;

			xAnimator.setFloatValues(startLocation[0], targetX);
			xAnimator.setDuration(durationMs);
			xAnimator.setInterpolator(new AccelerateInterpolator());

			xAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					setX(((Float) animator.getAnimatedValue()));
					requestLayout();
				}
			});

			// Both animators share the same duration and interpolator, so they finish together;
			// only the end of xAnimator triggers playFlight at the target.
			xAnimator.addListener(animatorListener);

			yAnimator.setFloatValues(startLocation[1], targetY);
			yAnimator.setDuration(durationMs);
			yAnimator.setInterpolator(new AccelerateInterpolator());
			yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animator) {
					VoteFlightView.this
							.setY(((Float) animator.getAnimatedValue()));
					requestLayout();
				}
			});

			xAnimator.start();
			yAnimator.start();
		}
	}
}
