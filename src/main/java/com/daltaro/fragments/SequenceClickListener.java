/*
 * Opens whatever a tapped sequence cell points at. With no stream content type it hands off to a
 * generic screen launcher. A stream type pushes a nested showcase channel fragment, and a content
 * type pushes a sequence list for that stream; both go onto the back stack keyed by the sequence
 * id.
 */
package com.daltaro.fragments;

import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Sequence;
import com.daltaro.model.StreamContentType;

class SequenceClickListener implements View.OnClickListener
{
    final ShowcaseChannelFragment fragment;

    SequenceClickListener(ShowcaseChannelFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        Sequence seq = (Sequence) v.getTag();

        if (seq.getStreamContentType() == null)
        {
            VictoriousHelper.startScreenWithSequence(fragment.getActivity(), seq.getAction(), seq);

            return;
        }

        if (seq.getStreamContentType().equals(StreamContentType.stream))
        {
            try
            {
                ShowcaseChannelFragment frag = ShowcaseChannelFragment.newInstance(seq.getId(), seq.getName());
                ((BaseActivity)fragment.getActivity()).addFragment(frag, seq.getId(), true, seq.getId());
            }
            catch (IllegalStateException e)
            {
                // An IllegalStateException from adding the fragment is logged and swallowed, so
                // the tap simply does nothing.
                DebugLog.error(SequenceClickListener.class.getSimpleName(), "Recursive entry to executePendingTransactions");
            }

            return;
        }

        // Any other content type falls through all three branches and the tap is ignored.
        if (seq.getStreamContentType().equals(StreamContentType.content))
        {
            SequenceListFragment frag = SequenceListFragment.forStream(seq.getId(), seq.getName(), seq.isUgcPostAllowed(), seq.getStreamId());
            ((BaseActivity)fragment.getActivity()).addFragment(frag, seq.getId(), true, seq.getId());
        }
    }
}
