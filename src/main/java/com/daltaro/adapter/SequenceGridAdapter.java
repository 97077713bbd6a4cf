/*
 * Supplies SequenceGridCell views for a grid of Sequence items, reusing a recycled cell when one
 * is given and rebinding it to the sequence at that position.
 */
package com.daltaro.adapter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.model.Sequence;

public class SequenceGridAdapter extends SequenceCellAdapter {
    public SequenceGridAdapter(AbsListView listCtrl, SwipeRefreshLayout r) {
        super(listCtrl, r);
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        SequenceGridCell cell;
        if (itemView == null) {
            cell = new SequenceGridCell(this);
        } else {
            // The cast assumes every recycled view came from this adapter.
            cell = (SequenceGridCell) itemView;
        }
        Sequence sequence = getItem(position);
        cell.bind(sequence);
        return cell;
    }
}
