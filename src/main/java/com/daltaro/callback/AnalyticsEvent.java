/*
 * Lists the analytics events the app can report. AnalyticsTracker hands a constant to Flurry as
 * event.toString(), which for this enum is the declared name, so each identifier below is the
 * exact event string recorded; renaming one changes what gets recorded. The constants carry no
 * data of their own: details such as counts, error messages or stream names travel as
 * AnalyticsParam entries added to a tracker before the event is logged.
 */
package com.daltaro.callback;

public enum AnalyticsEvent
{
	// Basic App Events
	ApplicationFirstInstall,
	ApplicationDidLaunch,
	ApplicationDidEnterBackground,
	ApplicationDidEnterForeground,

	// Main Menu Events
	UserDidSelectMainMenu,
	UserDidSelectMainSection,

	// Stream Events
	UserDidSelectStream,

	// Create Post Events
	UserDidSelectCreatePost,
	/**
	 * Each post type is its own constant, so the chosen type shows in the event name without
	 * needing a parameter.
	 */
	CreatePollSelected,
	CreateImagePostSelected,
	CreateTextOnlyPostSelected,
	CreateVideoPostSelected,
	CreateGIFPostSelected,
	CreateCancelSelected,

	CameraDidSwitchToVideoCapture,
	CameraDidSwitchToPhotoCapture,
	CameraDidCapturePhoto,
	CameraDidCaptureVideo,
	CameraUserDidPickImageFromLibrary,
	CameraUserDidPickVideoFromLibrary,
	CameraUserDidConfirmtDelete,
	CameraUserDidSelectDelete,
	CameraUserDidExit,
	CameraUserDidEnter,
	CameraDidSelectImageSearch,
	CameraDidSearchForImage,
	CameraDidSelectImageFromImageSearch,
	CameraDidExitImageSearch,

	UserDidSelectWorkspaceTool,
	UserDidSelectWorkspaceTextType,
	UserDidEnterWorkspaceText,
	UserDidCropWorkspaceWithZoom,
	UserDidCropWorkspaceWithPan,
	UserDidCropWorkspaceWithDoubleTap,
	UserDidFinishWorkspaceEdits,

	/**
	 * Success and failure are separate constants here and below, so outcomes are counted as
	 * distinct events rather than one event with a result field.
	 */
	UserDidPublishContent,
	UserDidCancelPublish,
	PollDidFailValidation,
	UserDidSelectPollAnswer,
	UserDidSelectPollMedia,

	UploadDidFail,
	UploadDidSucceed,

	UserDidCancelPendingUpload,
	UserDidCancelFailedUpload,

	// Login Events
	LoginDidShow,
	UserDidCancelLogin,
	UserDidLogOut,

	UserDidSelectSignupWithEmail,
	UserDidSelectLoginWithEmail,

	SignupWithEmailDidFail,
	SignupWithEmailDidSucceed,
	LoginWithEmailDidFail,
	LoginWithEmailDidSucceed,

	SignupWithEmailValidationDidFail,
	LoginWithEmailValidationDidFail,

	UserDidCancelLoginWithEmail,
	UserDidCancelSignupWithEmail,
	ResetPasswordValidationDidFail,
	UserDidSelectResetPassword,
	ResetPasswordDidSucceed,
	ResetPasswordDidFail,

	LoginWithFacebookSelected,
	SignupWithFacebookDidSucceed,
	LoginWithFacebookDidSucceed,
	LoginWithFacebookDidFail,

	LoginWithTwitterSelected,
	SignupWithTwitterDidSucceed,
	LoginWithTwitterDidSucceed,
	/**
	 * Each failure cause gets its own constant, so the causes can be told apart in reports by name
	 * alone.
	 */
	LoginWithTwitterDidFailUnknown,
	LoginWithTwitterDidFailNoAccounts,
	LoginWithTwitterDidFailDenied,

	LoginWithLoginFallbackDidSucceed,
	LoginWithLoginFallbackDidFail,

	// Create/Edit Profile Events
	CreateProfileValidationDidFail,
	CreateProfileDidSucceed,
	UserDidSelectExitCreateProfile,
	UserDidConfirmExitCreateProfile,

	UserDidSelectEditProfile,
	UserDidSelectImageForEditProfile,
	ProfileDidUpdated,
	UserDidExitEditProfile,
	EditProfileValidationDidFail,

	// Profile Events
	UserDidSelectProfileFollowing,
	UserDidSelectProfileFollowers,

	UserDidSelectLockedVoteType,

	// IAP Events
	UserDidCompletePurchase,
	UserDidRestorePurchases,
	UserDidCancelPurchase,
	PurchaseDidFail,
	RestorePurchasesDidFail,
	AppStoreProductRequestDidFail,

	// Stream Events
	SequenceDidAppearInStream,

	// Main Sequence View Events
	ViewDidStart,
	UserDidSelectItemFromStream,
	UserDidSelectItemFromMarquee,
	UserDidViewHashtagStream,
	UserDidViewStream,

	UserDidVoteSequence,
	UserDidRepost,
	RepostDidFail,
	UserDidFlagPost,
	FlagPostDidFail,
	UserDidSelectShare,
	UserDidShare,
	UserShareDidFail,
	UserDidSelectRemix,
	UserDidSelectShowRemixes,
	UserDidSelectShowReposters,
	UserDidDeletePost,
	UserDidSelectMoreActions,

	UserDidPostComment,
	PostCommentDidFail,
	UserDidSelectEditComment,
	UserDidCompleteEditComment,
	UserDidCancelEditComment,
	UserDidFlagComment,
	UserDidDeleteComment,

	EditCommentDidFail,
	FlagCommentDidFail,
	DeleteCommentDidFail,

	// Video Sequence View Events
	VideoDidComplete25,
	VideoDidComplete50,
	VideoDidComplete75,
	VideoDidComplete100,
	VideoDidFail,
	VideoDidStall,
	VideoDidSkip,

	VideoError,

	// Contacts Events
	UserDidSelectFindFriends,

	/**
	 * One constant per import source, with a matching failure constant for each source other than
	 * device contacts.
	 */
	UserDidImportDeviceContacts,
	UserDidImportFacebookContacts,
	ImportFacebookContactsDidFail,
	UserDidImportTwitterContacts,
	ImportTwitterContactsDidFail,
	UserDidImportInstagramContacts,
	ImportInstagramContactsDidFail,

	UserDidSelectInvite,
	UserDidInviteFiendsWithEmail,
	UserDidInviteFiendsWithSMS,

	// Chat Message Events
	UserDidSelectCreateMessage,
	UserDidSendMessage,

	UserDidSelectMessage,
	UserDidSelectUserFromSearchRecipient,
	UserDidFlagConversation,

	// Discover Events
	UserDidSelectTrendingHashtag,
	UserDidSelectSuggestedUser,

	UserDidSelectSearchBar,

	UserDidSelectDiscoverSearchUser,
	UserDidSelectDiscoverSearchHashtag,

	UserDidFollowHashtag,
	UserDidUnfollowHashtag,

	UserDidFollowUser,
	UserDidUnfollowUser,

	// Settings Events
	UserDidSelectSetting,

	// Video Replay Events

	UserDidSelectReplayVideo,
	/**
	 * Replay, next and auto-play are separate constants, so a user-chosen next video and an
	 * automatic one are counted apart.
	 */
	UserDidSelectPlayNextVideo,
	NextVideoDidAutoPlay,
	/**
	 * The lone semicolon closes the constant list; members added after it leave the constant
	 * names, and so the logged strings, untouched.
	 */
	;
}
