/*
 * Opens the user fragment for a comment's author when the avatar or username is tapped. The
 * fragment manager comes from casting the comment view's adapter context to an Activity, and the
 * user may be null when the comment has none.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.app.FragmentManager;
import android.view.View;

import com.daltaro.VictoriousHelper;
import com.daltaro.model.User;

class UserClickListener implements View.OnClickListener {
    final CommentView commentView;
    final User user;

    UserClickListener(CommentView commentView, User user) {
        this.commentView = commentView;
        this.user = user;
    }

    @Override
    public void onClick(View v) {
        FragmentManager fragmentManager = ((Activity) commentView.context.ctx).getFragmentManager();
        VictoriousHelper.showUserFragment(fragmentManager, user);
    }
}
