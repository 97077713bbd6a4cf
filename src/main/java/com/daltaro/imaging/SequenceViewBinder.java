/*
 * Static helpers that fill an inflated page view by its ids. bindVideo reuses bindImage, and
 * bindText, bindImage and both getters all work on the same sequence_image1 view. Every binder
 * reads the sequence's first node, and bindPoll also reads its first interaction, so these lists
 * must be non-empty.
 */
package com.daltaro.imaging;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.model.Answer;
import com.daltaro.model.Asset;
import com.daltaro.model.Sequence;
import com.evlalio.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Fills the base_sequence_view_* layouts of a featured page from its sequence.
 */
public final class SequenceViewBinder
{
	private SequenceViewBinder()
	{
	}

	/**
	 * The preview image shows until the video is ready; the video plays in a texture view inside
	 * the page's container while the page is attached.
	 */
	public static void bindVideo(View view, Sequence sequence)
	{
		// The preview goes into sequence_image1 first, so something shows before playback starts.
		bindImage(view, sequence);

		TextureView textureView = new TextureView(view.getContext());
		ViewGroup container = (ViewGroup) view.findViewById(R.id.base_sequence_view_container);
		// The texture view is stretched to the container's full width and height.
		container.addView(textureView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Playback is left to VideoAttachListener, which gets the texture view and the sequence
		// and reacts as the page is attached and detached.
		view.addOnAttachStateChangeListener(new VideoAttachListener(textureView, sequence));
	}

	/**
	 * The two answers of the sequence's first interaction, side by side.
	 */
	public static void bindPoll(View view, Sequence sequence)
	{
		// Needs at least one interaction and two answers, or get throws; answers after the second
		// are not shown.
		List<Answer> answers = sequence.getNodes().get(0).getInteractions().get(0).getAnswers();
		// getPollImage returns sequence_image1, the same view that holds the video thumbnail.
		ImageLoader.getInstance().displayImage(answers.get(0).getLabelThumbnailUrl(), getPollImage(view));
		ImageLoader.getInstance().displayImage(answers.get(1).getLabelThumbnailUrl(),
				(ImageView) view.findViewById(R.id.sequence_image2));
	}

	/**
	 * The first asset holds the text and its background colour (hex without '#'); a second asset,
	 * when there is one, is the background image.
	 */
	public static void bindText(View view, Sequence sequence)
	{
		ImageView background = (ImageView) view.findViewById(R.id.sequence_image1);
		TextView textView = (TextView) view.findViewById(R.id.sequence_title);
		// Set before the checks, so a sequence without assets still gets the default background
		// color.
		background.setBackgroundColor(Styles.defaultBackgroundColor);

		List<Asset> assets = sequence.getNodes().get(0).getAssets();
		if (assets == null || assets.isEmpty())
		{
			return;
		}

		textView.setText(assets.get(0).getData());
		// A background image takes priority: with two or more assets the color is never applied,
		// and assets after the second are ignored.
		if (assets.size() > 1)
		{
			ImageLoader.getInstance().displayImage(assets.get(1).getData(), background);
		}
		else if (!Utils.isEmpty(assets.get(0).getBackgroundColor()))
		{
			try
			{
				// The '#' prefix lets Color.parseColor read the hex; "FF0000" becomes "#FF0000",
				// red. A value it rejects, such as "12345", throws and falls back to the default
				// color.
				background.setBackgroundColor(Color.parseColor("#" + assets.get(0).getBackgroundColor()));
			}
			catch (IllegalArgumentException e)
			{
				background.setBackgroundColor(Styles.defaultBackgroundColor);
			}
		}
	}

	public static void bindImage(View view, Sequence sequence)
	{
		ImageLoader.getInstance().displayImage(sequence.getPreviewImage(), getVideoThumbnail(view));
	}

	/**
	 * Returns the same view as getPollImage; the two names only mark which use a caller has in
	 * mind.
	 */
	public static ImageView getVideoThumbnail(View view)
	{
		return (ImageView) view.findViewById(R.id.sequence_image1);
	}

	public static ImageView getPollImage(View view)
	{
		return (ImageView) view.findViewById(R.id.sequence_image1);
	}

	/**
	 * A new drawable on each call, so one caller's changes don't reach another.
	 */
	public static Drawable createBackground()
	{
		return new ColorDrawable(Styles.defaultBackgroundColor);
	}
}
