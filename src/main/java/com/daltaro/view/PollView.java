package com.daltaro.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.creator.machinima.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.fragments.MediaFragment;
import com.daltaro.model.Answer;
import com.daltaro.model.Interaction;
import com.daltaro.model.MediaType;
import com.daltaro.model.Node;
import com.daltaro.model.Sequence;
import com.daltaro.placeholder.StyleHelper;
import com.daltaro.video.VideoCapability;
import com.evlalio.android.Tools;

import java.util.List;

/**
 * A poll sequence renders as two answer thumbnails side by side over a background image; the first
 * interaction of the first node must carry at least two answers, or building and updating the
 * preview throws.
 */
@SuppressLint("ViewConstructor")
public class PollView extends SequenceRenderer {
	private LinearLayout previewLayout;

	public PollView (Context context, Sequence sequence, boolean expandedLayout, boolean compact) {
		super(context, sequence, expandedLayout, compact);
	}

	/**
	 * Builds the side-by-side layout showing the first two answers of the poll.
	 */
	private static LinearLayout buildPollLayout (Context context, Sequence sequence, com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener, boolean singleTappableUnit) {
		Tools tools = Tools.createNoIdInstance(context);

		// Only answers 0 and 1 are shown; any further answers are ignored, and fewer than two
		// throws IndexOutOfBoundsException.
		List<Answer> answers = sequence.getNodes().get(0).getInteractions().get(0).getAnswers();

		Answer answerLeft = answers.get(0);
		Answer answerRight = answers.get(1);

		ImageView imageLeft = tools.newImage();
		ImageView imageRight = tools.newImage();

		// The ids let updatePreview find these two images again via findViewById after the layout
		// is built.
		tools.stamp(imageLeft, R.id.poll_lt);
		tools.stamp(imageRight, R.id.poll_rt);
		
		LinearLayout masterLayout = new LinearLayout(context);
		masterLayout.setOrientation(LinearLayout.HORIZONTAL);
		masterLayout.setGravity(Gravity.FILL);

		addAnswerView(context, tools, singleTappableUnit, masterLayout, answerLeft, imageLeft, imageLoadListener);
		// A zero-width spacer between the halves; both answer frames carry weight 1, so each gets
		// half the width.
		masterLayout.addView(tools.newView(), 0, ViewGroup.LayoutParams.MATCH_PARENT);
		addAnswerView(context, tools, singleTappableUnit, masterLayout, answerRight, imageRight, imageLoadListener);

		return masterLayout;
	}

	/**
	 * Builds the poll layout without an image load listener.
	 */
	public static LinearLayout createPollLayout (Context context, Sequence sequence, boolean singleTappableUnit) {
		return buildPollLayout(context, sequence, null, singleTappableUnit);
	}

	/**
	 * Adds the image of one answer to the holder; unless singleTappableUnit is set,
	 * tapping the image shows the answer's media.
	 */
	private static void addAnswerView (Context context, Tools tools, boolean singleTappableUnit, LinearLayout answerHolder, Answer answer, ImageView answerImage, com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener) {
		// Width 0 with weight 1 makes the frame share the row's width equally with its sibling.
		LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
		FrameLayout.LayoutParams playIconLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

		// Create a containing frame layout so we can position the play icon absolutely
		FrameLayout imageLayout = new FrameLayout(context);
		imageLayout.addView(answerImage);

		answerHolder.addView(imageLayout, iconLayoutParams);

		answerImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

		// The listener may be null, as createPollLayout passes it.
		ImageLoader.getInstance().displayImage(answer.getLabelThumbnailUrl(), answerImage, imageLoadListener);
		
		// if we are only showing one - no tapping available
		if (!singleTappableUnit) {
			final MediaType type = VictoriousHelper.getMediaType(answer.getLabelMediaUrl());

			boolean isVideoType = type == MediaType.video;
			boolean isVideoSupported = VideoCapability.isSupported();

			// The play icon is overlaid only when the answer is a video that the device can play.
			if (isVideoType && isVideoSupported) {
				imageLayout.addView(tools.newImage(StyleHelper.getPlayVideoIconId()), playIconLayoutParams);
			}
			
			// The tap handler is attached unless the answer is a video that the device can't play.
			if (isVideoSupported || !isVideoType) {
				answerImage.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick (View view) {
						// The context must be an Activity; any other context throws
						// ClassCastException on tap.
						MediaFragment.show(((Activity) context).getFragmentManager(), answer);
					}
				});
			}
		}
	}

	@Override
	public void bind () {
		ImageView logo = tools.newImage(StyleHelper.getPollOrIconId());
		masterView.addView(logo, Tools.relativeParam(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_IN_PARENT, null));
	}


	@Override
	public void openSequence (final ListView listview, int index) {
		// Expansion needs both a list and a valid position; otherwise the base class handles
		// opening.
		boolean expandPollStyle = (listview != null && index >= 0);

		if (expandPollStyle) {
			((BaseActivity) getContext()).hideToolbar();
			
			// The poll screen starts 250 ms later so the scroll has time to bring the cell to the
			// top first.
			listview.smoothScrollToPositionFromTop(index, 0);
			postDelayed(
				new Runnable() { public void run () {
					((BaseActivity) getContext()).overridePendingTransition(0, 0);
					VictoriousHelper.startScreenWithSequence(getContext(), ScreenType.POLL_VIEW, sequence);
				}}, 250);

			trackCellClick();
		} else {
			 super.openSequence(listview, index);
		}
	}
	
	@Override
	public View getPreview () {
		return previewImage;
	}

	public LinearLayout getPreviewLayout () {
		return previewLayout;
	}

	@Override
	protected void createPreviewView () {
		// The preview is 3:4 of the screen width, e.g. 1080 px wide gives 810 px tall.
		int height = (int) (tools.width() * 0.75f);

		previewImage = tools.newImage();
		previewImage.setBackground(patternDrawable);
		previewImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		
		masterView.addView(previewImage, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, height, RelativeLayout.CENTER_IN_PARENT, null));
		
		// The listener clears the pattern background once an answer image load starts, completes
		// or fails. A stream cell (the expanded layout) is one tap target, so its answers get no
		// tap handler of their own.
		previewLayout = PollView.buildPollLayout(getContext(), sequence, new PollImageListener(this), expandedLayout);

		// Added after previewImage, so the answer layout draws on top of it at the same height.
		masterView.addView(previewLayout, Tools.relativeParam(ViewGroup.LayoutParams.MATCH_PARENT, height));
	}
	
	@Override
	public void updatePreview () {
		List<Answer> answers = sequence.getNodes().get(0).getInteractions().get(0).getAnswers();

		String answerLeft = answers.get(0).getLabelThumbnailUrl();
		String answerRight = answers.get(1).getLabelThumbnailUrl();

		// No listener here, so the pattern background is not cleared by these reloads.
		ImageLoader.getInstance().displayImage(answerLeft, (ImageView) masterView.findViewById(R.id.poll_lt));
		ImageLoader.getInstance().displayImage(answerRight, (ImageView) masterView.findViewById(R.id.poll_rt));
	}
}
