/*
 * An EditText that builds and owns its own edit dialog. The constructor puts the field in a white
 * vertical layout with a divider and a cancel/confirm button row, then creates an AlertDialog from
 * that layout. loadComment must run before submit, which throws IllegalStateException when no
 * comment is loaded. On confirm, the page checks the text and applies mentions to the loaded
 * comment, the list adapter is refreshed and the dialog closed, and only then is the edit request
 * sent. The server reply only logs analytics or the error.
 */
package com.daltaro.activities;

import android.app.AlertDialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.creator.machinima.R;
import com.daltaro.Styles;
import com.daltaro.VictoriousHelper;
import com.daltaro.adapter.CommentView;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.model.Comment;
import com.daltaro.net.Requests;
import com.evlalio.android.Resource;

class CommentEditField extends EditText {
    /**
     * Set by loadComment from the chosen CommentView; submit requires it to be non-null.
     */
    Comment comment;
    final ContentPage page;

    CommentEditField(final ContentPage page) {
        super(page);
        this.page = page;
        // Drops the default EditText background so the field blends into the white layout.
        setBackgroundDrawable(null);

        LinearLayout mainLayout = new LinearLayout(page);
        mainLayout.setBackgroundColor(Color.WHITE);
        mainLayout.setOrientation(LinearLayout.VERTICAL);

        float size = Styles.largeFont.getFontSize();
        setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        setTextColor(Color.BLACK);
        setTypeface(Styles.inputFont.getTypeface());
        setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.horizontalPadding, Styles.verticalPadding);

        LinearLayout buttonRow = new LinearLayout(page);
        buttonRow.setBackgroundColor(Styles.buttonBarColor);

        // Zero width with weight 1 splits the row equally. The same params object is given to both
        // buttons.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0, ViewGroup.LayoutParams.MATCH_PARENT, 1.f);

        TextView cancel = Styles.createTextView(Resource.getString(R.string.cancel), Styles.buttonFont, Color.BLACK, page.tools);
        TextView confirm = Styles.createTextView(Resource.getString(R.string.confirm), Styles.buttonFont, Color.BLACK, page.tools);
        cancel.setLayoutParams(params);
        confirm.setLayoutParams(params);
        cancel.setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.verticalPadding, Styles.verticalPadding);
        confirm.setPadding(Styles.horizontalPadding, Styles.verticalPadding, Styles.verticalPadding, Styles.verticalPadding);

        LinearLayout cellBorder = new LinearLayout(page);
        // A horizontal divider, dividerSize tall, between the text and the buttons. The one built
        // next is a vertical divider between the two buttons.
        cellBorder.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Styles.dividerSize));
        cellBorder.setBackgroundColor(Styles.dividerColor);
        LinearLayout cellBorderVertical = new LinearLayout(page);
        cellBorderVertical.setOrientation(LinearLayout.VERTICAL);
        cellBorderVertical.setLayoutParams(new LinearLayout.LayoutParams(Styles.dividerSize, ViewGroup.LayoutParams.MATCH_PARENT));
        cellBorderVertical.setBackgroundColor(Styles.dividerColor);

        buttonRow.addView(cancel);
        buttonRow.addView(cellBorderVertical);
        buttonRow.addView(confirm);

        // The field adds itself as the first child, so it shows above the divider and button row.
        mainLayout.addView(this);
        mainLayout.addView(cellBorder);
        mainLayout.addView(buttonRow);

        // Assigned here in the constructor; dismissDialog depends on it.
        dialog = new AlertDialog.Builder(page).setView(mainLayout).create();

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                // Cancel closes the dialog without changing the comment or the field's text.
                AnalyticsTracker.logEvent(AnalyticsEvent.UserDidCancelEditComment);
            }

        });

        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    AlertDialog dialog;

    final void dismissDialog() {
        dialog.dismiss();
    }

    final void submit() {
        if (comment != null) {
            // Verify that the edited comment is complete
            if (page.hasCommentContent(this)) {
                // Apply the updated comment locally
                page.applyUserMentions(this, comment);
                // The list is refreshed before the request, so the edit shows at once. The failure
                // path below only logs, so the local change stays.
                page.commentAdapter.notifyDataSetChanged();
                // Hide the comment field
                dismissDialog();
                // Send the edit to the server
                Requests.editComment(new ApiCallback() {
                    public void handleEditComplete(Comment editComment) {
                        AnalyticsTracker.logEvent(AnalyticsEvent.UserDidCompleteEditComment);
                    }

                    @Override
                    public void onFailure(ServiceException e) {
                        VictoriousHelper.logRequestError(e);
                        VictoriousHelper.createTrackingEvent()
                                .addParam(AnalyticsParam.ErrorMessage, e.toString())
                                .logEventWithParams(AnalyticsEvent.EditCommentDidFail);
                    }

                    @Override
                    public void onFailure(Throwable e) {
                        // Every failure is cast to ServiceException; any other Throwable type
                        // would throw ClassCastException here.
                        onFailure((ServiceException) e);
                    }

                    @Override
                    public void onSuccess(Object editComment) {
                        // The success payload is cast to Comment, but it is only used to trigger
                        // the completion event.
                        handleEditComplete((Comment) editComment);
                    }
                }, comment);
            } else {
                Styles.showMessage(page, Resource.getString(R.string.incomplete_comment));
            }
        } else {
            throw new IllegalStateException("Population of the comment field is an invariant for this object");
        }
    }

    public void loadComment(CommentView v) {
        // The comment and its current text both come from the tapped row view.
        comment = v.getComment();
        setText(v.getCommentText().getText());
        // Selecting at length() puts the cursor after the last character, ready to append.
        setSelection(length());
    }
}
