/*
 * Opens the media fragment for one comment when its thumbnail is tapped. It gets the fragment
 * manager by casting the owning comment view's adapter context to an Activity.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.view.View;

import com.daltaro.fragments.MediaFragment;
import com.daltaro.model.Comment;

class CommentClickListener implements View.OnClickListener {
    final CommentView commentView;
    final Comment comment;

    CommentClickListener(CommentView commentView, Comment comment) {
        this.commentView = commentView;
        this.comment = comment;
    }

    @Override
    public void onClick(View v) {
        MediaFragment.show(((Activity) commentView.context.ctx).getFragmentManager(), comment);
    }
}
