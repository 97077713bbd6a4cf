/*
 * Lists the vote types from the model's init data as VoteButtonView rows and keeps per-sequence
 * vote counts for them. The purchased vote ids are read from preferences once, at construction.
 * setSequence must be called with a non-null sequence before addVote or getVoteCount, because both
 * read that sequence's counts. ensureSequenceCounts makes sure those counts exist.
 */
package com.daltaro.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.creator.machinima.R;
import com.daltaro.AppToolkit;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;
import com.daltaro.model.SequenceCounts;
import com.daltaro.model.VoteType;
import com.daltaro.model.VoteTypeCount;
import com.evlalio.android.Resource;
import com.evlalio.android.Tools;
import com.evlalio.android.adapter.AbstractListAdapter;
import com.evlalio.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Vote types list adapter.
 *
 */
public class VoteTypeAdapter extends AbstractListAdapter<VoteType> {

	/**
	 * Opaque white, and white at alpha 127 of 255, about half transparent.
	 */
	static final int white = Color.argb(255, 255, 255, 255);
	static final int translucentWhite = Color.argb(127, 255, 255, 255);


	/**
	 * Read once, when the class loads, from the ballistics_icon dimension.
	 */
	public static final int iconSize = Resource.getDimenSize(R.dimen.ballistics_icon);

    private Sequence sequence;
	final Tools tools;
	/**
	 * Ids of purchased vote types, taken from preferences.
	 */
	Set<String> selectedVoteIds;

	/**
	 * Construct adapter and initialize internal data members.
	 * @param context - context.
	 */
	public VoteTypeAdapter(Context context) {
		super(context, Model.getInstance().getInitData().getVoteTypes());
		tools = new Tools(ctx);
		selectedVoteIds = AppToolkit.getInstance().getPreferences().getPurchases();
        ensureSequenceCounts();
	}

    private void ensureSequenceCounts() {
        // A sequence without counts gets an empty SequenceCounts, so the vote methods can read it
        // without a null check.
        if (sequence != null && sequence.getSequenceCounts() == null) {
            sequence.setSequenceCounts(new SequenceCounts());
        }
    }

    /**
     * Replacing the sequence redraws every row so that the buttons reflect its counts.
     */
    public void setSequence(final Sequence sequence) {
        this.sequence = sequence;
        ensureSequenceCounts();
        notifyDataSetChanged();
    }

	public void addVote(final String voteTypeId) {
		if (!Utils.isEmpty(voteTypeId)) {

            boolean countFound = false;
            List<VoteTypeCount> counts = sequence.getSequenceCounts().getVotetypes();
            // A missing vote list is created and stored back on the sequence so that the new count
            // persists.
            if (counts == null) {
                counts = new ArrayList<>();
                sequence.getSequenceCounts().setVotetypes(counts);
            }

            // Matching is by id, and only the first match is incremented.
            for (final VoteTypeCount count : counts) {
                if (voteTypeId.equals(count.getId())) {
                    count.addCount();
                    countFound = true;
                    break;
                }
            }

            // Example: with counts [a:2], addVote("a") makes a:3, while addVote("b") appends a new
            // entry b with addCount applied once.
            if (!countFound) {
                final VoteTypeCount newVoteCount = new VoteTypeCount();
                newVoteCount.setId(voteTypeId);
                newVoteCount.addCount();
                counts.add(newVoteCount);
            }
            notifyDataSetChanged();
		}
	}

    /**
     * Returns vote count for specified vote type, 0 if not found.
     *
     * @param voteTypeId - ID of the vote type
     * @return long
     */
    public long getVoteCount(String voteTypeId) {
        long result = 0;

        List<VoteTypeCount> counts = sequence.getSequenceCounts().getVotetypes();
        // Example: with counts [a:3], getVoteCount("a") returns 3 and getVoteCount("b") returns 0,
        // as does any call with an empty id or an empty list.
        if (!Utils.isEmpty(voteTypeId) && !Utils.isEmpty(counts)) {
            for (VoteTypeCount count : counts) {
                if (voteTypeId.equals(count.getId())) {
                    result = count.getCount();
                    break;
                }
            }
        }
        return result;
    }

	/** {@inheritDoc} */
	@Override
	public View getView(int index, View v, ViewGroup viewGroup) {
		VoteButtonView view;
		// A null convertView gets a new VoteButtonView; otherwise the recycled view is cast and
		// given the vote type at this index.
		if (v == null) {
			view = new VoteButtonView(this);
		} else {
			view = (VoteButtonView) v;
		}
		view.setVoteType(get(index));
		return view;
	}

}
