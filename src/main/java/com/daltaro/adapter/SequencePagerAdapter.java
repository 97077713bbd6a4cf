/*
 * Builds one ViewPager page per Sequence, picking a video, poll, text or image layout by category
 * and binding it with SequenceViewBinder. Each page gets its sequence as a tag, a shared
 * SequenceClickListener and a fresh background. The page view is also the key object that
 * isViewFromObject compares and destroyItem removes. Subclasses can change thumbnail sizes through
 * getSmallSize and getLargeSize.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.imaging.SequenceClickListener;
import com.daltaro.imaging.SequenceViewBinder;
import com.daltaro.model.Sequence;

import java.util.Collections;
import java.util.List;

public abstract class SequencePagerAdapter extends PagerAdapter
{
	protected LayoutInflater inflater;
	protected Context context;

	private SequenceClickListener clickListener;
	private List<Sequence> sequences;

	public SequencePagerAdapter(Context context, List<Sequence> sequenceList)
	{
		this.context = context;
		// A null list becomes an empty one, so getCount returns 0.
		this.sequences = (null == sequenceList ? Collections.<Sequence>emptyList() : sequenceList);
		this.clickListener = new SequenceClickListener();
		this.inflater = LayoutInflater.from(context);
	}

	public Sequence getSequence(int position)
	{
		// Throws IndexOutOfBoundsException for a position outside the list.
		return this.sequences.get(position);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position)
	{
		View view;
		Sequence sequence = this.getSequence(position);

		// Video gets the large square thumbnail and poll the small one. Text gets no resize, and
		// any other category falls back to the image layout.
		switch (sequence.getCategoryType())
		{
			case VIDEO:
				view = this.inflater.inflate(R.layout.base_sequence_view_video, container, false);
				SequenceViewBinder.bindVideo(view, sequence);
				this.applyLargeSize(SequenceViewBinder.getVideoThumbnail(view));
				break;
			case POLL:
				view = this.inflater.inflate(R.layout.base_sequence_view_poll, container, false);
				SequenceViewBinder.bindPoll(view, sequence);
				this.applySmallSize(SequenceViewBinder.getPollImage(view));
				break;
			case TEXT:
				view = this.inflater.inflate(R.layout.base_sequence_view_text, container, false);
				SequenceViewBinder.bindText(view, sequence);
				break;
			default:
				view = this.inflater.inflate(R.layout.base_sequence_view_image, container, false);
				SequenceViewBinder.bindImage(view, sequence);
				break;
		}

		view.setTag(sequence);
		view.setOnClickListener(this.clickListener);
		view.setBackground(SequenceViewBinder.createBackground());
		// The page is added to the container here; returning it makes the view its own key.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object view)
	{
		container.removeView((View) view);
	}

	/**
	 * Replaces the list by reference and asks the pager to rebuild its pages.
	 */
	public void setSequences(List<Sequence> sequenceList)
	{
		this.sequences = sequenceList;
		this.notifyDataSetChanged();
	}

	/**
	 * Every page is built again after setSequences, so none keeps an old sequence.
	 */
	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == object;
	}

	@Override
	public int getCount()
	{
		return this.sequences.size();
	}

	/**
	 * Returns the page itself; subclasses can override it to return an inner view.
	 */
	public View getContentView(View view)
	{
		return view;
	}

	public View getSequenceContainer(View view)
	{
		return view.findViewById(R.id.base_sequence_view_container);
	}

	/**
	 * Side length of the square poll image; protected so subclasses can override it.
	 */
	protected int getSmallSize()
	{
		return Styles.smallThumbnailSize;
	}

	protected int getLargeSize()
	{
		return Styles.largeThumbnailSize;
	}

	/**
	 * Gives the view equal width and height, relying on the inflated view already having layout
	 * params.
	 */
	private void applySmallSize(ImageView view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = this.getSmallSize();
		params.height = this.getSmallSize();
		view.setLayoutParams(params);
	}

	private void applyLargeSize(ImageView view)
	{
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = this.getLargeSize();
		params.height = this.getLargeSize();
		view.setLayoutParams(params);
	}
}
