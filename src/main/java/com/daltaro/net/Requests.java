/*
 * Turns app-level calls into network requests. Every public method builds an ApiRequest subclass,
 * either with a constructor or through a static factory on TrackingRequest or
 * StreamWithMarqueeGetRequest, and passes it to a new ApiTask that wraps a callback. Most methods
 * return that task's Cancellable so the caller can abandon the request. Fire-and-forget variants
 * pass an IgnoredCallback, which only logs the outcome when its printLog flag is set. The
 * tracking-ping methods loop over a URL list, start one ApiTask per URL and return nothing.
 * SequenceListCallbackWrapper adapts a StreamWithMarquee response to a callback that expects only
 * the sequence list.
 */
package com.daltaro.net;

import com.daltaro.adapter.FriendSearchSource;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.imaging.ApiTask;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.BackendImage;
import com.daltaro.model.Comment;
import com.daltaro.model.DevicePreferences;
import com.daltaro.model.GifImage;
import com.daltaro.model.Hashtag;
import com.daltaro.model.InitData;
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Message;
import com.daltaro.model.Notification;
import com.daltaro.model.PollUpload;
import com.daltaro.model.Sequence;
import com.daltaro.model.SequencePollResult;
import com.daltaro.model.Sort;
import com.daltaro.model.StreamWithMarquee;
import com.daltaro.model.TextOnlyUpload;
import com.daltaro.model.User;
import com.daltaro.model.UserConversation;
import com.daltaro.model.UserFollowCounts;
import com.daltaro.model.UserLogin;
import com.daltaro.model.UserPollResult;
import com.daltaro.model.Users;
import com.evlalio.util.Cancellable;
import com.evlalio.util.Utils;

import java.util.Arrays;
import java.util.List;

/**
 * Requests
 * Static helpers that build API requests and start them through an {@link ApiTask}.
 */
public final class Requests
{
    /**
     * Log tag built from a fixed label plus the fully qualified class name. The nested
     * IgnoredCallback appends its own class name to this value to form its tag.
     */
    protected static final String TAG = "Northwind:" + Requests.class.getName();

    /**
     * Private so no instance can be created; every member of the class is static.
     */
    private Requests()
    {
    }

    /**
     * Fetches one page of sequences for the given stream id. The stream id and pageNumber both go
     * into SequenceStreamRequest, and the resulting list is delivered to the callback held by the
     * ApiTask.
     */
    public static Cancellable getSequenceStream (ApiCallback<List<Sequence>> callback, String streamId,
                                                 int pageNumber)
    {
        DebugLog.debug(TAG, "getSequenceStream() - id: " + streamId + " page: " + pageNumber);
        // Create the request
        ApiRequest request = new SequenceStreamRequest(streamId, pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Fetches a sequence by id alone. The callback still receives a List<Sequence>, the same shape
     * the stream methods return.
     */
    public static Cancellable getSequence (ApiCallback<List<Sequence>> callback, String sequenceId)
    {
        DebugLog.debug(TAG, "getSequence() for ID: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceFetchRequest(sequenceId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Overload that passes both the sequence id and the stream id to the two-argument
     * SequenceFetchRequest constructor. The one-id overload above leaves the stream out entirely.
     */
    public static Cancellable getSequence (ApiCallback<List<Sequence>> callback, String sequenceId, String streamId)
    {
        DebugLog.debug(TAG, "getSequence() for ID " + sequenceId + " and stream " + streamId);
        // Create the request
        ApiRequest request = new SequenceFetchRequest(sequenceId, streamId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Pages through the sequences tied to one user id. The log line records only the id, not the
     * page number.
     */
    public static Cancellable getSequenceByUser (ApiCallback<List<Sequence>> callback, String userId,
                                                 int pageNumber)
    {
        DebugLog.debug(TAG, "id: " + userId);
        // Create the request
        ApiRequest request = new SequenceUserRequest(userId, pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * The varargs tags must come last, so pageNumber is placed before them. Arrays.toString
     * renders the tags for the log, for example "[cats, dogs]", and the same array is then passed
     * to SequenceHashtagRequest.
     */
    public static Cancellable getSequenceByHashtags (ApiCallback<List<Sequence>> callback, int pageNumber,
                                                     String... hashtags)
    {
        DebugLog.debug(TAG, "hashtags: " + Arrays.toString(hashtags));
        // Create the request
        ApiRequest request = new SequenceHashtagRequest(pageNumber, hashtags);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Loads a page of sequences from whatever URL the caller supplies, rather than from an
     * id-based request like the methods above.
     */
    public static Cancellable getCustomStream (ApiCallback<List<Sequence>> callback, String url, int pageNumber)
    {
        DebugLog.debug(TAG, "Retrieving custom stream from URL: " + url);
        // Create the request
        ApiRequest request = new SequenceCustomStreamRequest(url, pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Unlike the list methods above, this builds its request through a static factory on
     * StreamWithMarqueeGetRequest and delivers a whole StreamWithMarquee object instead of a bare
     * list. It writes no log line.
     */
    public static Cancellable getStreamWithMarquee (ApiCallback<StreamWithMarquee> callback, String streamUrl,
                                                    int page)
    {
        return new ApiTask<>(callback)
                .startRequest(StreamWithMarqueeGetRequest.createStreamWithMarqueeRequest(streamUrl, page));
    }

    /**
     * Same factory family as the method above, with a sequence id passed alongside the stream URL
     * and page.
     */
    public static Cancellable getSequenceStreamWithMarquee (ApiCallback<StreamWithMarquee> callback,
                                                            String streamUrl, String sequenceId, int page)
    {
        return new ApiTask<>(callback).startRequest(StreamWithMarqueeGetRequest
                                                            .createSequenceStreamWithMarqueeRequest(streamUrl,
                                                                                                    sequenceId, page));
    }

    /**
     * Hashtag variant of the marquee stream. pageNumber again precedes the varargs tags, matching
     * the parameter order of getSequenceByHashtags.
     */
    public static Cancellable getHashtagStreamWithMarquee (ApiCallback<StreamWithMarquee> callback,
                                                           String streamUrl, int pageNumber, String... hashtags)
    {
        DebugLog.debug(TAG, "hashtags: " + Arrays.toString(hashtags));
        return new ApiTask<>(callback).startRequest(StreamWithMarqueeGetRequest
                                                            .createHashtagStreamWithMarqueeRequest(streamUrl,
                                                                                                   pageNumber,
                                                                                                   hashtags));
    }

    /**
     * Requests the unread message count; the callback receives an Integer. The request object is
     * created inline because it takes no arguments.
     */
    public static Cancellable getUnreadMessageCount (ApiCallback<Integer> callback)
    {
        return new ApiTask<>(callback).startRequest(new MessageUnreadCountRequest());
    }

    /**
     * Notification counterpart of getUnreadMessageCount, delivering an Integer count through the
     * callback.
     */
    public static Cancellable getUnreadNotificationCount (ApiCallback<Integer> callback)
    {
        return new ApiTask<>(callback).startRequest(new NotificationUnreadCountRequest());
    }

    /**
     * Send comment to be reported
     *
     * @param commentId The id of the comment
     */
    public static Cancellable reportComment (ApiCallback<Comment> callback, String commentId)
    {
        DebugLog.debug(TAG, " reportComment() called for: " + commentId);
        // Create the request
        ApiRequest request = new CommentReportRequest(commentId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Delete a comment
     *
     * @param commentId The id of the comment
     */
    public static Cancellable deleteComment (ApiCallback<Comment> callback, String commentId)
    {
        DebugLog.debug(TAG, " deleteComment() called for: " + commentId);
        // Create the request
        ApiRequest request = new CommentRemoveRequest(commentId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Delete a sequence
     *
     * @param sequenceId The id of the sequence
     */
    public static Cancellable deleteSequence (ApiCallback<Object> callback, String sequenceId)
    {
        DebugLog.debug(TAG, " deleteSequence() called for: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceRemoveRequest(sequenceId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Edit a comment
     *
     * @param comment The edited comment
     */
    public static Cancellable editComment (ApiCallback<Comment> callback, Comment comment)
    {
        // comment.getId() is dereferenced for the log before the request is built, so a null
        // comment throws a NullPointerException here and no request starts.
        DebugLog.debug(TAG, " editComment() called for: " + comment.getId());

        // Create the request
        ApiRequest request = new CommentEditRequest(comment);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Flag a sequence
     *
     * @param sequenceId The id of the sequence
     */
    public static Cancellable flagSequence (ApiCallback<Object> callback, String sequenceId)
    {
        // Like deleteSequence, this uses an Object-typed callback. Only the sequence id is sent,
        // through SequenceFlagRequest.
        DebugLog.debug(TAG, " flagSequence() called for: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceFlagRequest(sequenceId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Method to start search images
     *
     * @param text Searched terms
     * @param pageNumber     Current page number
     */
    public static Cancellable imagesSearchRequest (ApiCallback<List<BackendImage>> callback, String text,
                                                   int pageNumber)
    {
        DebugLog.debug(TAG, "image-search: " + text + " page: " + pageNumber);
        // Create the request
        ApiRequest request = new ImageSearchRequest(text, pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Get trending GIFs
     *
     * @param pageNumber Loaded item page number
     */
    public static Cancellable trendingGifs (ApiCallback<List<GifImage>> callback, int pageNumber)
    {
        DebugLog.debug(TAG, "trending GIF: page: " + pageNumber);
        // Create the request
        ApiRequest request = new TrendingGifsRequest(pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Search GIFs
     *
     * @param searchText Searched terms
     * @param pageNumber     Current page number
     */
    public static Cancellable searchGif (ApiCallback<List<GifImage>> callback, String searchText, int pageNumber)
    {
        DebugLog.debug(TAG, "GIF-search: " + searchText + " page: " + pageNumber);
        // Create the request
        ApiRequest request = new GifSearchRequest(searchText, pageNumber);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * get the hashtag suggestion
     */
    public static Cancellable discoverHashtags (ApiCallback<List<Hashtag>> callback)
    {
        DebugLog.debug(TAG, "hashtag-discover.");
        // Create the request
        ApiRequest request = new HashtagDiscoverRequest();
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Searches for the hashtags
     *
     * @param searchText Searches for the hashtags matching this string
     */
    public static Cancellable searchHashtag (ApiCallback<List<String>> callback, String searchText)
    {
        DebugLog.debug(TAG, "hashtag-search: " + searchText);
        // Create the request
        ApiRequest request = new HashtagSearchRequest(searchText);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Follow a hashtag
     */
    public static Cancellable followHashtag (ApiCallback<Object> callback, String hashtag)
    {
        // Following and unfollowing share FollowHashtagRequest, and only the Action constant
        // differs between them. This variant reports its result to the caller's callback.
        DebugLog.debug(TAG, "follow tag: " + hashtag);
        // Create the request
        ApiRequest request = new FollowHashtagRequest(hashtag, FollowHashtagRequest.Action.follow);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Takes no callback. The request runs with IgnoredCallback(false), so its outcome is neither
     * logged nor reported, and the returned Cancellable is the caller's only handle on it.
     */
    public static Cancellable unfollowHashtag (String hashtag)
    {
        DebugLog.debug(TAG, "unfollow tag: " + hashtag);
        // Create the request
        ApiRequest request = new FollowHashtagRequest(hashtag, FollowHashtagRequest.Action.unfollow);
        // Send it
        return new ApiTask<>(new IgnoredCallback<>(false)).startRequest(request);
    }

    /**
     * Checks subscription state for a single hashtag through HashtagCheckRequest; the answer is
     * delivered as a Boolean.
     */
    public static Cancellable isSubscribedToHashtag (ApiCallback<Boolean> callback, String hashtag)
    {
        DebugLog.debug(TAG, "Checking if following: " + hashtag);
        // Create the request
        ApiRequest request = new HashtagCheckRequest(hashtag);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Loads template data into an InitData object. The log text is simply the endpoint path
     * written as a string literal.
     */
    public static Cancellable getTemplateInitData (ApiCallback<InitData> callback)
    {
        DebugLog.debug(TAG, "/api/template");

        // Create the request
        ApiRequest request = new TemplateRequest();
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * The whole Message is logged through its string form before MessageSendRequest is built. The
     * callback receives a Message.
     */
    public static Cancellable sendMessage (ApiCallback<Message> callback, Message message)
    {
        DebugLog.debug(TAG, " message: " + message);
        // Create the request
        ApiRequest request = new MessageSendRequest(message);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Flags one message by id; the callback is typed to receive a String.
     */
    public static Cancellable flagMessage (ApiCallback<String> callback, String messageId)
    {
        DebugLog.debug(TAG, " messageId: " + messageId);
        // Create the request
        ApiRequest request = new MessageFlagRequest(messageId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Pages through the conversation list; each entry arrives as a Message in the callback's list.
     */
    public static Cancellable getMessageConversationList (ApiCallback<List<Message>> callback, int page)
    {
        DebugLog.debug(TAG, " page: " + page);
        // Create the request
        ApiRequest request = new MessageConversationListRequest(page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Removes a conversation by id through MessageDeleteConversationRequest; the callback is typed
     * to Object.
     */
    public static Cancellable deleteConversation (ApiCallback<Object> callback, String conversationId)
    {
        DebugLog.debug(TAG, " conversationId: " + conversationId);
        // Create the request
        ApiRequest request = new MessageDeleteConversationRequest(conversationId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * This overload reports the result to the caller. The one-argument overload below sends the
     * same request without doing so.
     */
    public static Cancellable markConversationRead (ApiCallback<Object> callback, String conversationId)
    {
        DebugLog.debug(TAG, " conversationId: " + conversationId);
        // Create the request
        ApiRequest request = new MessageMarkConversationReadRequest(conversationId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Silent overload: IgnoredCallback(false) suppresses even the success and failure log lines.
     * markNotificationRead, by contrast, uses the logging default.
     */
    public static Cancellable markConversationRead (String conversationId)
    {
        DebugLog.debug(TAG, " conversationId: " + conversationId);
        // Create the request
        ApiRequest request = new MessageMarkConversationReadRequest(conversationId);
        // Send it
        return new ApiTask<>(new IgnoredCallback<>(false)).startRequest(request);
    }

    /**
     * Sort and page pass unchanged into MessageConversationRequest, and both appear in the log
     * line for tracing.
     */
    public static Cancellable getMessageConversation (ApiCallback<List<Message>> callback, String conversationId,
                                                      Sort sort, int page)
    {
        DebugLog.debug(TAG, "conversationId: " + conversationId + " sort: " + sort + " page: " + page);
        // Create the request
        ApiRequest request = new MessageConversationRequest(conversationId, sort, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Fetches the messages exchanged with a user as a List<Message> via MessageUserRequest.
     * getUserConversation below uses a different request class and returns a UserConversation
     * object.
     */
    public static Cancellable getUserConversationMessages (ApiCallback<List<Message>> callback, String userId,
                                                           int page)
    {
        DebugLog.debug(TAG, " page: " + page);
        // Create the request
        ApiRequest request = new MessageUserRequest(userId, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Same user id and page inputs as getUserConversationMessages, but built with
     * MessageConversationWithUserRequest and typed to UserConversation.
     */
    public static Cancellable getUserConversation (ApiCallback<UserConversation> callback, String userId, int page)
    {
        DebugLog.debug(TAG, " page: " + page);
        // Create the request
        ApiRequest request = new MessageConversationWithUserRequest(userId, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Lists notifications using the same sort-plus-page pattern as getMessageConversation.
     */
    public static Cancellable getNotificationsList (ApiCallback<List<Notification>> callback, Sort sort, int page)
    {
        DebugLog.debug(TAG, "NotificationsList: sort: " + sort + " page: " + page);
        // Create the request
        ApiRequest request = new NotificationsListRequest(sort, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Fire-and-forget call that uses the no-argument IgnoredCallback, which defaults printLog to
     * true, so success and failure are both logged.
     */
    public static Cancellable markNotificationRead (String notificationId)
    {
        DebugLog.debug(TAG, "markNotificationRead for ID: " + notificationId);
        // Create the request
        ApiRequest request = new NotificationMarkReadRequest(notificationId);
        // Send it
        return new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
    }

    public static Cancellable getCommentByAsset (ApiCallback<List<Comment>> callback,
                                                 String assetId, int page)
    {
        DebugLog.debug(TAG, "assetId: " + assetId);

        // Unfiltered and filtered comment fetches share CommentByAssetRequest, and only the Type
        // constant separates them.
        ApiRequest request = new CommentByAssetRequest(CommentByAssetRequest.Type.UNFILTERED, assetId, page);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getCommentFilteredByAsset (ApiCallback<List<Comment>> callback,
                                                         String assetId, int page)
    {
        DebugLog.debug(TAG, "assetId: " + assetId);

        // FILTERED counterpart of getCommentByAsset, with otherwise identical arguments.
        ApiRequest request = new CommentByAssetRequest(CommentByAssetRequest.Type.FILTERED, assetId, page);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getCommentBySequence (ApiCallback<List<Comment>> callback,
                                                    String sequenceId, int page)
    {
        DebugLog.debug(TAG, "Retrieving comments for sequence: " + sequenceId);
        // Create the request
        ApiRequest request = new CommentBySequenceRequest(sequenceId, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getFollowingForUser (ApiCallback<Users> callback, String userId,
                                                   int pageNumber, int perPage)
    {
        DebugLog.debug(TAG, "id: " + userId);
        // FOLLOWING and FOLLOWERS lists share FollowListRequest, and the list type sits between
        // pageNumber and perPage in the constructor call. The result is a Users object, not a
        // List<User>.
        ApiRequest request = new FollowListRequest(userId, pageNumber,
                                                    FollowListRequest.FollowListType.FOLLOWING, perPage);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getFollowersForUser (ApiCallback<Users> callback, String userId,
                                                   int pageNumber, int perPage)
    {
        DebugLog.debug(TAG, "id: " + userId);

        // Identical to getFollowingForUser except for the FOLLOWERS type constant.
        ApiRequest request = new FollowListRequest(userId, pageNumber,
                                                    FollowListRequest.FollowListType.FOLLOWERS, perPage);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Fetches suggested users through SuggestedUserDiscoverRequest. userDiscover further down uses
     * a separate request class, UserDiscoverRequest.
     */
    public static Cancellable suggestedUserDiscover (ApiCallback<List<User>> callback)
    {
        DebugLog.debug(TAG, "suggested-user.");
        ApiRequest request = new SuggestedUserDiscoverRequest();
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable userSearch (ApiCallback<List<User>> callback, String text)
    {
        DebugLog.debug(TAG, "prefix: " + text);
        // Delegates with 0 for both page and per-page; UserInfoSearchRequest decides what zero
        // values mean. The search is therefore logged twice, once here and once in the overload.
        return userSearch(callback, text, 0, 0);
    }

    public static Cancellable userSearch (ApiCallback<List<User>> callback, String text, int pageNumber, int perPage)
    {
        DebugLog.debug(TAG, "searchTerm: " + text + " perPage: " + perPage + "page: " + pageNumber);
        // Constructor order is text, page, perPage. This differs from the log line above, which
        // prints perPage before the page.
        ApiRequest request = new UserInfoSearchRequest(text, pageNumber, perPage);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getFollowCounts (ApiCallback<UserFollowCounts> callback, String userId)
    {
        DebugLog.debug(TAG, "id: " + userId);
        // Returns follower and following totals as a single UserFollowCounts object.
        ApiRequest request = new FollowCountsRequest(userId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getTwitterFriends (ApiCallback<List<User>> callback, String oauthToken,
                                                 String oauthSecret)
    {
        DebugLog.debug(TAG, "getTwitterFriends() called");
        // The Twitter lookup needs both an OAuth token and a secret, passed alongside the TWITTER
        // source constant.
        ApiRequest request = new FindFriendsRequest(FriendSearchSource.TWITTER, oauthToken, oauthSecret);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getFacebookFriends (ApiCallback<List<User>> callback, String oauthToken)
    {
        DebugLog.debug(TAG, "getFacebookFriends() called");
        // The Facebook lookup supplies only a token, so null fills the secret slot of the shared
        // three-argument constructor.
        ApiRequest request = new FindFriendsRequest(FriendSearchSource.FACEBOOK, oauthToken, null);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getContactsFriends (ApiCallback<List<User>> callback, String... mails)
    {
        DebugLog.debug(TAG, "emails: " + mails);
        // The email variant uses a separate varargs-only FindFriendsRequest constructor with no
        // source constant.
        ApiRequest request = new FindFriendsRequest(mails);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * This overload returns a Cancellable but reports nothing to the caller. Its IgnoredCallback
     * uses the default printLog of true, so the outcome is only logged.
     */
    public static Cancellable followUsers (String source, String... userIds)
    {
        DebugLog.debug(TAG, "id: " + userIds);
        ApiRequest request = new FollowUserRequest(source, userIds);
        return new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
    }

    /**
     * The callback sits between the source and the varargs ids because the varargs parameter
     * has to be last.
     */
    public static Cancellable followUsers (String source, ApiCallback<Object> callback,
                                           String... userIds)
    {
        DebugLog.debug(TAG, "id: " + userIds);
        ApiRequest request = new FollowUserRequest(source, userIds);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Unfollows a single user. Unlike followUsers, it takes one id rather than varargs.
     */
    public static Cancellable removeFollowUser (ApiCallback<Object> callback, String userId)
    {
        DebugLog.debug(TAG, "id: " + userId);
        ApiRequest request = new FollowRemoveRequest(userId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getUsers (ApiCallback<List<User>> callback, String... userIds)
    {
        DebugLog.debug(TAG, "id: " + userIds);
        // Any number of ids is passed to a single UserInfoFetchRequest, and the callback receives
        // a List<User>.
        ApiRequest request = new UserInfoFetchRequest(userIds);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getPollResultByUser (ApiCallback<List<UserPollResult>> callback, String userId)
    {
        DebugLog.debug(TAG, "id: " + userId);

        // Returns a list of UserPollResult keyed by user id.
        ApiRequest request = new PollResultSummaryByUserRequest(userId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getPollResultBySequence (ApiCallback<List<SequencePollResult>> callback,
                                                       String sequenceId)
    {
        DebugLog.debug(TAG, "id: " + sequenceId);

        // Same pattern as the method above, but keyed by sequence id and typed to
        // List<SequencePollResult>.
        ApiRequest request = new PollResultSummaryBySequenceRequest(sequenceId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getPollResultForUser (ApiCallback<UserPollResult> callback, String sequenceId)
    {
        DebugLog.debug(TAG, "id: " + sequenceId);

        // Takes a sequence id and returns a single UserPollResult, unlike getPollResultByUser,
        // which takes a user id and returns a list.
        ApiRequest request = new PollResultFetchRequest(sequenceId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getDevicePreferences (ApiCallback<DevicePreferences> callback)
    {
        DebugLog.debug(TAG, "Get device preferences");

        // Reads the stored device preferences. updateDevicePreferences further down posts a
        // changed copy and receives the result back as DevicePreferences.
        ApiRequest request = new DevicePreferencesGetRequest();
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Gets the liked posts
     *
     * @param pageNumber Loaded item page number
     */
    public static Cancellable getLikedPosts (ApiCallback<List<Sequence>> callback, int pageNumber)
    {
        ApiRequest request = new LikedPostsGetRequest(pageNumber);
        // The response is a stream; the wrapper hands only its content to the callback
        return new ApiTask<>(new SequenceListCallbackWrapper(callback)).startRequest(request);
    }

    public static Cancellable getTos (ApiCallback<String> callback)
    {
        DebugLog.debug(TAG, "Terms of Service");
        // The Terms of Service content is delivered to the callback as a single String.
        ApiRequest request = new TOSRequest();
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getSubscribedHashtags (ApiCallback<List<String>> callback, int pageNumber)
    {
        // Typed as the concrete request class rather than ApiRequest; it is started the same way.
        SubscribedHashtagsRequest request = new SubscribedHashtagsRequest(pageNumber);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable getComment (ApiCallback<Comment> callback, String commentId)
    {
        DebugLog.debug(TAG, "commentId: " + commentId);
        // Fetches one Comment by id; the callback receives a single Comment rather than a list.
        ApiRequest request = new CommentFetchRequest(commentId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable userDiscover (ApiCallback<List<User>> callback)
    {
        DebugLog.debug(TAG, "user-discover.");
        // Uses UserDiscoverRequest, which is distinct from the SuggestedUserDiscoverRequest used
        // by suggestedUserDiscover.
        ApiRequest request = new UserDiscoverRequest();
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable createAccount (ApiCallback<UserLogin> callback, User user)
    {
        // user.toString() is called explicitly, so a null user throws a NullPointerException
        // before any request is built.
        DebugLog.debug(TAG, "account: " + user.toString());

        // Account creation and updateAccount share AccountCreateRequest. The boolean argument is
        // false here and true in updateAccount.
        ApiRequest request = new AccountCreateRequest(user, false);
        // The explicit UserLogin type argument has the same effect as the diamond used elsewhere,
        // because the callback already fixes the type.
        return new ApiTask<UserLogin>(callback).startRequest(request);
    }

    public static Cancellable updateAccount (ApiCallback<UserLogin> callback, User user)
    {
        DebugLog.debug(TAG, "account: " + user.toString());

        // Same request class as createAccount, with the flag set to true.
        ApiRequest request = new AccountCreateRequest(user, true);
        return new ApiTask<UserLogin>(callback).startRequest(request);
    }

    /**
     * Callback-free like: the outcome is only logged, through the default IgnoredCallback.
     */
    public static Cancellable likeSequence (String sequenceId)
    {
        DebugLog.debug(TAG, " sequenceId: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceLikeRequest(sequenceId);
        // Send it
        return new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
    }

    /**
     * Same SequenceLikeRequest as the overload above, but the result is delivered to the caller's
     * callback.
     */
    public static Cancellable likeSequence (ApiCallback<Object> callback, String sequenceId)
    {
        DebugLog.debug(TAG, " sequenceId: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceLikeRequest(sequenceId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * The id is passed to RepostRequest as the parent node; the callback is typed to Object.
     */
    public static Cancellable repost (ApiCallback<Object> callback, String parentNodeId)
    {
        DebugLog.debug(TAG, "Repost parent node Id: " + parentNodeId);
        // Create the request
        ApiRequest request = new RepostRequest(parentNodeId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable uploadTextOnly (ApiCallback<String> callback, TextOnlyUpload textOnlyUpload)
    {
        DebugLog.debug(TAG, "textOnlyUpload: " + textOnlyUpload);

        // Text-only uploads use their own request class, and the callback receives a String.
        ApiRequest request = new TextOnlyUploadRequest(textOnlyUpload);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Upload media to server
     *
     * @param callback    Upload callback
     * @param mediaUpload Media upload object
     */
    public static Cancellable uploadMedia (ApiCallback<String> callback, MediaUpload mediaUpload)
    {
        DebugLog.debug(TAG, "mediaUpload: " + mediaUpload);

        ApiRequest request = new MediaUploadRequest(mediaUpload);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable createPoll (ApiCallback<String> callback, PollUpload pollUpload)
    {
        DebugLog.debug(TAG, "pollUpload: " + pollUpload);

        // Creating a poll and answering one both report a String through the callback.
        ApiRequest request = new PollCreateRequest(pollUpload);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable answerPoll (ApiCallback<String> callback, String sequenceId, String answerId)
    {
        DebugLog.debug(TAG, "sequenceId: " + sequenceId + " answerId: " + answerId);

        // Sends the chosen answer id together with the sequence id in a single
        // PollResultCreateRequest.
        ApiRequest request = new PollResultCreateRequest(sequenceId, answerId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable createAccountViaTwitter (ApiCallback<UserLogin> callback, String oauthToken,
                                                       String oauthSecret, String twitterId)
    {
        DebugLog.debug(TAG, "twitterId: " + twitterId);

        // Only the Twitter id is logged; the OAuth token and secret are passed to the request
        // without being logged.
        ApiRequest request = new AccountCreateTwitterRequest(oauthToken, oauthSecret, twitterId);
        return new ApiTask<UserLogin>(callback).startRequest(request);
    }

    public static Cancellable createAccountViaFacebook (ApiCallback<UserLogin> callback, String oauthToken)
    {
        DebugLog.debug(TAG, " createAccountViaFacebook() called");

        // The Facebook account path needs only an OAuth token.
        ApiRequest request = new AccountCreateFacebookRequest(oauthToken);
        return new ApiTask<UserLogin>(callback).startRequest(request);
    }

    public static Cancellable login (ApiCallback<UserLogin> callback, String email, String password)
    {
        // Only the email is logged; the password goes straight into LoginRequest.
        DebugLog.debug(TAG, "email: " + email);
        ApiRequest request = new LoginRequest(email, password);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Returns void, so there is nothing to cancel. Each URL gets its own request and ApiTask with
     * a logging IgnoredCallback, and all of them share sequenceId and count. For example, three
     * URLs start three tasks. If Utils.isEmpty reports the list as empty, no request starts.
     */
    public static void sendBallisticTrackingPingForImage (List<String> urls, String sequenceId, int count)
    {
        // Logged before the emptiness check, so empty lists still produce a log line.
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            for (String urlString : urls) {
                ApiRequest request = TrackingRequest
                        .createImageBallisticsTrackingRequest(urlString, sequenceId,
                                                              count);

                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * Same per-URL fan-out as the image variant, with the video position added to each request.
     */
    public static void sendBallisticTrackingPingForVideo (List<String> urls, String sequenceId, int count, int videoCurrentTime)
    {
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            for (String urlString : urls) {
                // Same fan-out as the image variant, with videoCurrentTime added as a fourth
                // factory argument.
                ApiRequest request = TrackingRequest.createVideoBallisticsTrackingRequest(urlString, sequenceId, count,
                                                                                           videoCurrentTime);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * The plainest ping: each URL goes to createPingTrackingRequest with no extra data.
     */
    public static void sendTrackingPing (List<String> urls)
    {
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            // Declared once outside the loop and reassigned on each pass, so every URL still gets
            // its own request object. It is typed TrackingRequest rather than ApiRequest.
            TrackingRequest request;
            for (String url : urls) {
                request = TrackingRequest.createPingTrackingRequest(url);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * The same session-seconds value is attached to every URL's request.
     */
    public static void sendTrackingPingWithSessionTime (List<String> urls, int totalSessionSecondsTime)
    {
        DebugLog.debug(TAG, "Sending app stop session time: " + totalSessionSecondsTime);
        if (!Utils.isEmpty(urls)) {
            ApiRequest request;
            for (String url : urls) {
                request = TrackingRequest.createSessionTimeRequest(url, totalSessionSecondsTime);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * Origin and account type are turned into strings with toString before going to the factory.
     */
    public static void sendTrackingPingForLogin (List<String> urls, int sessionTime, TrackingRequest.Origin origin,
                                                 TrackingRequest.AccountType accountType)
    {
        DebugLog.debug(TAG, "Sending Login tracking: since the device boot" + sessionTime + " called from: " + origin
                + ", from account type: " + accountType);
        if (!Utils.isEmpty(urls)) {
            ApiRequest request;
            for (String url : urls) {
                request = TrackingRequest
                        .createTrackingRequestWithScreenAndAccountType(url, sessionTime, origin.toString(),
                                                                       accountType.toString());
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    public static void sendTrackingPingWithStreamId (List<String> urls, String streamId)
    {
        DebugLog.debug(TAG, "Sending tracking ping for streams stream id: " + streamId);
        if (!Utils.isEmpty(urls)) {
            ApiRequest request;
            for (String url : urls) {
                // Each URL receives the same streamId through createStreamTrackingRequest.
                request = TrackingRequest.createStreamTrackingRequest(url, streamId);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * The seek start and end times are copied unchanged into each request.
     */
    public static void sendTrackingPingForVideoSeek (List<String> urls, int fromTime, int toTime)
    {
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            for (String urlString : urls) {
                // fromTime and toTime are passed unchanged to the factory for each URL.
                ApiRequest request = TrackingRequest.createVideoSeekTrackingRequest(urlString, fromTime, toTime);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    public static void sendComponentViewTrackingPing (List<String> urls)
    {
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            for (String urlString : urls) {
                // Component-view pings carry only the URL.
                ApiRequest request = TrackingRequest.createComponentViewTrackingRequest(urlString);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    public static void sendTrackingPingWithLoadTimeAndViewTime (List<String> urls, long loadTime, long viewTime)
    {
        DebugLog.debug(TAG, "Sending tracking ping for video stop: loadTime " + loadTime + " viewTime " + viewTime);
        if (!Utils.isEmpty(urls)) {
            for (String urlString : urls) {
                // loadTime and viewTime are long values, unlike the int times used by the other
                // tracking methods, and are passed unchanged to createVideoStopTrackingRequest.
                ApiRequest request = TrackingRequest.createVideoStopTrackingRequest(urlString, loadTime, viewTime);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    public static Cancellable facebookLogin (ApiCallback<UserLogin> callback, String oauthToken)
    {
        DebugLog.debug(TAG, "facebookLogin() called");
        // Facebook login needs only the OAuth token, mirroring createAccountViaFacebook.
        ApiRequest request = new LoginFacebookRequest(oauthToken);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable twitterLogin (ApiCallback<UserLogin> callback,
                                            String oauthToken, String oauthSecret, String oauthTwitterId)
    {
        DebugLog.debug(TAG, "twitter id: " + oauthTwitterId);

        // Twitter login mirrors createAccountViaTwitter: token, secret and Twitter id, with only
        // the id logged.
        ApiRequest request = new LoginTwitterRequest(oauthToken, oauthSecret, oauthTwitterId);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable registerForPushNotifications (ApiCallback<List<String>> callback, String token)
    {
        DebugLog.debug(TAG, "pushId: " + token);
        // Registers the push token; the callback is typed to receive a List<String>.
        ApiRequest request = new RegisterPushIdRequest(token);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable facebookShare (ApiCallback<String> callback, String sequenceId, String fbAccessToken)
    {
        DebugLog.debug(TAG, "sequenceId: " + sequenceId);
        // Shares a sequence to Facebook using the caller's access token; the result arrives as a
        // String.
        ApiRequest request = new FacebookShareRequest(sequenceId, fbAccessToken);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable twitterShare (ApiCallback<String> callback, String sequenceId, String oauthToken,
                                            String oauthSecret)
    {
        DebugLog.debug(TAG, "sequenceId: " + sequenceId);
        // The Twitter share needs both the token and the secret, like the Twitter friend lookup.
        ApiRequest request = new TwitterShareRequest(sequenceId, oauthToken, oauthSecret);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable updateDevicePreferences (ApiCallback<DevicePreferences> callback,
                                                       DevicePreferences devicePreferences)
    {
        DebugLog.debug(TAG, "Update device preferences: " + devicePreferences);

        // Posts the caller's DevicePreferences object; the callback receives a DevicePreferences
        // back.
        ApiRequest request = new DevicePreferencesPostRequest(devicePreferences);
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Reports the unlike result to the caller. The one-argument overload below only logs it.
     */
    public static Cancellable unlikeSequence (ApiCallback<Object> callback, String sequenceId)
    {
        DebugLog.debug(TAG, " sequenceId: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceUnlikeRequest(sequenceId);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Silent unlike, using the default logging IgnoredCallback like the one-argument likeSequence.
     */
    public static Cancellable unlikeSequence (String sequenceId)
    {
        DebugLog.debug(TAG, " sequenceId: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceUnlikeRequest(sequenceId);
        // Send it
        return new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
    }

    public static Cancellable forgotPwd (ApiCallback<String> callback, String email)
    {
        DebugLog.debug(TAG, "ForgotPwdRequest email: " + email);
        // Sends only the email; the callback is typed to String.
        ApiRequest request = new ForgotPwdRequest(email);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable resetPwd (ApiCallback<UserLogin> callback, String password, String token,
                                        String deviceToken)
    {
        DebugLog.debug(TAG, "ResetPwdRequest");
        // Nothing from the reset is logged. The password, reset token and device token all go into
        // ResetPwdRequest, and a successful reset yields a UserLogin.
        ApiRequest request = new ResetPwdRequest(password, token, deviceToken);
        return new ApiTask<>(callback).startRequest(request);
    }

    public static Cancellable followUserCheck (ApiCallback<Boolean> callback, String userId)
    {
        DebugLog.debug(TAG, "id: " + userId);
        // Checks whether a user is followed; the answer is delivered as a Boolean.
        return new ApiTask<>(callback).startRequest(new FollowCheckRequest(userId));
    }

    public static Cancellable sequenceLikers (ApiCallback<Users> callback, String sequenceId, int page)
    {
        DebugLog.debug(TAG, " Sequence Likers - sequenceId: " + sequenceId);
        // Create the request
        ApiRequest request = new SequenceLikersRequest(sequenceId, page);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    /**
     * Add a comment
     */
    public static Cancellable addComment (ApiCallback<Comment> callback, Comment comment)
    {
        // comment.getId() is read for the log, so a null comment throws a NullPointerException
        // before CommentAddRequest is built.
        DebugLog.debug(TAG, "addComment() called for : " + comment.getId());
        // Create the request
        ApiRequest request = new CommentAddRequest(comment);
        // Send it
        return new ApiTask<>(callback).startRequest(request);
    }

    public static void sendTrackingPingForNotification (List<String> urls, String notificationId)
    {
        DebugLog.debug(TAG, "Sending tracking ping to: " + urls);
        if (!Utils.isEmpty(urls)) {
            ApiRequest request;
            for (String url : urls) {
                // Every URL receives the same notificationId.
                request = TrackingRequest.createNotificationTrackingRequest(url, notificationId);
                new ApiTask<>(new IgnoredCallback<>()).startRequest(request);
            }
        }
    }

    /**
     * Callback that only logs the outcome of a request, when logging is enabled.
     */
    static class IgnoredCallback<T> implements ApiCallback<T>
    {
        /**
         * The tag is the outer TAG, a colon, then the nested class name, so ignored-callback
         * output can be told apart in the log.
         */
        private static String TAG = Requests.TAG + ":" + IgnoredCallback.class.getName();

        /**
         * Set once in the constructor and checked in both callback methods to decide whether
         * anything is logged.
         */
        private boolean printLog;

        public IgnoredCallback ()
        {
            // The no-argument constructor defaults printLog to true. unfollowHashtag, the
            // one-argument markConversationRead and sendPurchaseDetails pass false instead, so
            // their outcomes are never logged.
            this(true);
        }

        public IgnoredCallback (boolean printLog)
        {
            this.printLog = printLog;
        }

        @Override
        public void onFailure (ServiceException ex)
        {
            // The failure stops here: the exception is at most handed to the log and is never
            // rethrown or passed on.
            if (printLog) {
                DebugLog.debug(TAG, "Failed request", ex);
            }
        }

        @Override
        public void onSuccess (T data)
        {
            // The response data is discarded; only a fixed message is logged.
            if (printLog) {
                DebugLog.debug(TAG, "Successful request");
            }
        }
    }

    /**
     * Wraps a callback that retrieves a list of {@link Sequence} objects.
     */
    static class SequenceListCallbackWrapper implements ApiCallback<StreamWithMarquee>
    {
        /**
         * The actual callback that was passed into this wrapper
         */
        private ApiCallback<List<Sequence>> mWrappedCallback;

        /**
         * Stores the target callback, to which onFailure and onSuccess forward.
         */
        SequenceListCallbackWrapper (ApiCallback<List<Sequence>> wrappedCallback)
        {
            mWrappedCallback = wrappedCallback;
        }

        @Override
        public void onFailure (ServiceException ex)
        {
            // Failures are forwarded to the wrapped callback unchanged.
            this.mWrappedCallback.onFailure(ex);
        }

        @Override
        public void onSuccess (StreamWithMarquee streamWithMarquee)
        {
            // Only getContent() reaches the wrapped callback, and nothing else from the
            // StreamWithMarquee is forwarded. A null streamWithMarquee would throw a
            // NullPointerException here.
            this.mWrappedCallback.onSuccess(streamWithMarquee.getContent());
        }
    }

    /**
     * Sends the receipt string with IgnoredCallback(false), so the caller gets a Cancellable but
     * never learns whether the send succeeded.
     */
    public static Cancellable sendPurchaseDetails (String receiptTransaction)
    {
        // The complete receipt string is written to the log.
        DebugLog.debug(TAG, "Original Json Purchase Response  " + receiptTransaction);
        return new ApiTask<>(new IgnoredCallback<>(false)).startRequest(
                new PurchaseResultSendRequest(receiptTransaction));
    }
}
