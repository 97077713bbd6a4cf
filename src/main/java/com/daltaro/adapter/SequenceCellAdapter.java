/*
 * Binds each Sequence to a reusable SequenceListItem row and creates a row only when no view is
 * recycled. Each row is built with the adapter itself, which gives it access to the shared Tools
 * and cellSize fields.
 */
package com.daltaro.adapter;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.daltaro.model.Sequence;
import com.evlalio.android.Tools;

/**
 * List adapter for sequences. Each row is a SequenceListItem sized by cellSize.
 */
public class SequenceCellAdapter extends AbstractRollAdapter<Sequence> {

    protected final Tools tools = new Tools(ctx);
    /**
     * -1 until setCellSize is called. Cells built before then keep the size they were created
     * with.
     */
    protected int cellSize = -1;

    public SequenceCellAdapter(AbsListView listCtrl, SwipeRefreshLayout r) {
        // The list control's own context becomes the adapter context, and the refresh layout is
        // handed on to the superclass.
        super(listCtrl.getContext(), listCtrl, r, null);
    }

    public void setCellSize(int cellSize) {
        this.cellSize = cellSize;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup parent) {
        SequenceListItem cell;
        // Reused views are cast without a check, so this adapter must only receive
        // SequenceListItem views back.
        if (itemView == null) {
            cell = new SequenceListItem(this);
        } else {
            cell = (SequenceListItem) itemView;
        }
        Sequence sequence = getItem(position);
        // Runs for both new and recycled rows, so a reused row always shows the sequence at this
        // position rather than its previous one.
        cell.bind(sequence);
        return cell;
    }
}
