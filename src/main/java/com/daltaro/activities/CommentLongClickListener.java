/*
 * Handles a long press on a comment row of a ContentPage. A logged-out user gets a login dialog
 * instead of actions. Otherwise the comment is loaded into the page's edit helper, and an action
 * sheet opens whose two options depend on authorship: edit and delete for the comment's owner,
 * reply and report for anyone else. The listener reads and drives ContentPage state directly,
 * namely its model, comment adapter, page helper and comment field.
 */
package com.daltaro.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.CommentView;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Comment;
import com.daltaro.net.TrackingRequest;
import com.evlalio.util.Utils;

class CommentLongClickListener implements AdapterView.OnItemLongClickListener
{
	final ContentPage page;
	
	CommentLongClickListener(ContentPage page)
	{
		this.page = page;
	}
	
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id)
    {
        // Ask the user to log in before acting on this comment
        if (!page.model.isLoggedIn())
        {
            VictoriousHelper
                .showLoginDialogWithTracking(
                		page.getFragmentManager(),
                    R.string.msg_register_comment, TrackingRequest.Origin.COMMENT);
            // Returning true marks the long press as handled, and no action sheet is shown.
            return true;
        }

        // The dialog's "which" index follows this array order: 0 is edit (or reply), 1 is delete
        // (or report).
        final LabeledOption[] ownerActions = {
            new LabeledOption(R.string.edit_comment,
                              R.drawable.comment_action_sheet_edit),
            new LabeledOption(R.string.delete_comment,
                              R.drawable.comment_action_sheet_trash) };
        final LabeledOption[] nonOwnerActions = {
            new LabeledOption(R.string.reply,
                              R.drawable.comment_action_sheet_reply),
            new LabeledOption(R.string.report,
                              R.drawable.comment_action_sheet_flag) };

        final Comment comment = page.commentAdapter.get(position);

        // Passing null for the convert view and the parent builds a new CommentView for this
        // position rather than reusing the row on screen.
        CommentView commentView = (CommentView)page.commentAdapter.getView(position, null, null);

        // The popup is set up first: loading the comment lets the watchers of earlier long-presses
        // start a user search, which answers into the page's current popup and anchors it.
        page.setupMentionPopup(page.pageHelper);
        page.pageHelper.loadComment(commentView);

        // Add the zero width span watcher to the edit field.
        page.pageHelper.addTextChangedListener(
        	new ZeroWidthSpanWatcher(page, page.pageHelper));

        // With no user on the model, ownComment is false and the non-owner actions are offered.
        final boolean ownComment = page.model.getUser() != null
            && Utils.blankIfNull(comment.getUserId()).equals(
                page.model.getUser().getId());
        final LabeledOption[] actionSheetOptions = ownComment ? ownerActions
            : nonOwnerActions;
        
        IconArrayAdapter iconArray = new IconArrayAdapter(page, actionSheetOptions);
        AlertDialog.Builder builder = new AlertDialog.Builder(page)
            .setTitle(R.string.comment_action_sheet_title);
        
        builder.setAdapter(iconArray, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (ownComment)
                {
                	// Comment owner options
                	switch(which)
                	{
                	// The edit dialog already holds this comment, because loadComment ran on the
                	// page helper before the sheet was shown.
                	case 0:
                		// Edit Comment
                		page.pageHelper.dialog.show();
                        AnalyticsTracker.logEvent(
                                AnalyticsEvent.UserDidSelectEditComment);
                        break;
                        
                	case 1:
                		// Delete comment
                		page.deleteComment(position, comment);
                		break;
                	
                	default:
                		DebugLog.warn(
                			"Victorious:ContentPage", "Unexpected selection");
                	}
                }
                else
                {
                	// Non-owner options
                	switch(which)
                	{
                	case 0:
                		// Reply
                        page.commentField.setText("@" + comment.getUserId());
                        page.updateMentionQuery(page.commentField);
                        page.insertUserMention(comment.getUser(), page.commentField);                        
                        page.commentField.setSelection(page.commentField.length());
                        page.commentField.requestFocus();
                        page.setupMentionPopup(page.commentField);
                		break;
                		
                	case 1:
                		// Report
                		page.onCommentReported(comment);
                		break;
                		
                	default:
                		DebugLog.warn(
                			"Victorious:ContentPage", "Unexpected selection");
                	}
                }
                
                // Dismisses on every selection, including unexpected indexes.
                dialog.dismiss();
            }
        });
        
        // Create and show the dialog
        AlertDialog dialog = builder.create();
        dialog.show();

        return false;
    }
}
