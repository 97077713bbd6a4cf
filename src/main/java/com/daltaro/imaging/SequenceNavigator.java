/*
 * Static only; the private constructor blocks instances. For streams, the stream content type
 * picks between the single-stream fragment and a list fragment built from the sequence's id, name,
 * stream id and whether user posts are allowed. Every other category goes to
 * startScreenWithSequence with the sequence's own action.
 */
package com.daltaro.imaging;

import android.app.Activity;

import com.daltaro.VictoriousHelper;
import com.daltaro.fragments.SequenceListFragment;
import com.daltaro.fragments.SequenceStreamFragment;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamContentType;

/**
 * Opens a tapped sequence: a stream in the activity's fragment container, any other post in its
 * own screen.
 */
final class SequenceNavigator
{
	private SequenceNavigator()
	{
	}

	static void openSequence(Activity activity, Sequence sequence)
	{
		if (sequence.getCategoryType() == Sequence.Type.STREAM)
		{
			if (sequence.getStreamContentType() == StreamContentType.stream)
			{
				VictoriousHelper.replaceFragment(activity, SequenceStreamFragment.newInstance(sequence));
			}
			else
			{
				VictoriousHelper.replaceFragment(activity, SequenceListFragment.forStream(sequence.getId(),
						sequence.getName(), sequence.isUgcPostAllowed(), sequence.getStreamId()));
			}
		}
		else
		{
			VictoriousHelper.startScreenWithSequence(activity, sequence.getAction(), sequence);
		}
	}
}
