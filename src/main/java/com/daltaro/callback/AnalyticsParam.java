/*
 * Parameter keys for analytics events; AnalyticsTracker.addParam uses each constant's declared
 * name, via toString, as the key string sent with an event.
 */
package com.daltaro.callback;

public enum AnalyticsParam
{
    CurrentSection,
    Section,
    TextType,
    TextLength,
    ContentType,
    MediaType,
    StreamName,
    ErrorMessage,
    Context,
    SearchTerm,
    StreamId,
    TimeStamp,
    SequenceId,
    VoteCount,
    Urls,
    ShareDestination,
    SequenceCategory,
    NotificationId,
    SessionTime,
    FromTime,
    ToTime,
    TimeCurrent,
    Hashtag,
    MenuType,
    CaptionLength,
    DidCrop,
    DidTrim,
    DidSaveToDevice,
    FilterName,
    ProductIdentifier,
    Name,
    Count,
    RemoteId,
    Index,
    UserLoggedIn,
    ;
}
