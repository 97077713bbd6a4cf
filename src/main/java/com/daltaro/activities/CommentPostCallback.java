package com.daltaro.activities;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsParam;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.Comment;
import com.daltaro.model.Media;
import com.daltaro.model.MediaType;
import com.daltaro.model.Model;

import java.util.ArrayList;
import java.util.List;

class CommentPostCallback implements ApiCallback
{
	final ContentPage page;
    private Comment pendingComment;

    /** 
     * This callback is used when posting a comment so we can send tracking and then call notifyDataSetChanged after
     * a successful comment post.
     * @param page The parent ContentPage
     * @param pendingComment The comment being posted, whose media is copied onto the posted comment.
     */
	public CommentPostCallback(ContentPage page, Comment pendingComment)
	{
		this.page = page;
        this.pendingComment = pendingComment;
	}
    
	public void handleCommentPosted(Comment comment)
	{
        DebugLog.debug("Victorious:ContentPage", "comment callback onSuccess reached.");

        // The preview is cleared as soon as the server accepts the comment.
        page.clearMediaPreview();

        // Copy the pending comment's media onto the posted comment
        if (this.pendingComment.getThumbnailUrl() != null)
        {
            comment.setThumbnailUrl(this.pendingComment.getThumbnailUrl());
            comment.setMediaType(this.pendingComment.getMediaType());
            comment.setMediaUrl(this.pendingComment.getMediaUrl());
            List<Media> media = new ArrayList<Media>();
            // Only video adds a Media entry; other media types get an empty list.
            if (this.pendingComment.getMediaType() == MediaType.video)
            {
                Media videoMedia = new Media();
                videoMedia.setData(this.pendingComment.getMediaUrl());
                videoMedia.setMimeType("video/mp4");
                media.add(videoMedia);
            }
            comment.setMedia(media);
        }

        // The page count goes up here, and the next load is skipped so the local insert is not
        // overwritten.
        page.commentCount++;
        page.skipNextCommentLoad = true;

        // Set up the comment tray for the first comment
        if (page.commentCount == 1 && page.contentView != null)
            page.setupCommentTray(page.contentView);

        page.showCommentCount();

        // The new comment goes in at index 0, at the top of the list.
        page.commentAdapter.add(0, comment);
        page.commentAdapter.notifyDataSetChanged();
        VictoriousHelper.createTrackingEvent()
                                  .addParam(AnalyticsParam.TextLength, "" + comment.toString().length())
                                  .addPageParam(AnalyticsParam.CurrentSection)
                                  .addParam(AnalyticsParam.StreamName, page.getSequence().getName())
                                  .logEventWithParams(AnalyticsEvent.UserDidPostComment);

        // Re-enabled on both success and failure, so the user can post again.
        page.sendButton.setEnabled(true);

        // Notify the model of the comment.
        page.model.notifySequenceChanged(Model.Event.SEQUENCE_COMMENTED, page.sequence.getId());
	}
    
    /**
     * The comment is not added locally; only tracking and the button are updated.
     */
    @Override
    public void onFailure(ServiceException exception)
    {
        // Track the error
        AnalyticsTracker.logEvent(AnalyticsEvent.PostCommentDidFail);

        // Log the error
        VictoriousHelper.logRequestError(exception);

        // Re-enable the send button
        page.sendButton.setEnabled(true);
    }
    
	@Override
	public void onSuccess(Object object)
	{
		handleCommentPosted((Comment) object);
	}
	
	@Override
	public void onFailure(Throwable exception)
	{
		// Any failure that is not a ServiceException throws ClassCastException here.
		onFailure((ServiceException)exception);
	}
}
