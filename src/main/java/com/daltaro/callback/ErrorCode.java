/*
 * Maps numeric service error codes to user-facing string resources. Each constant pairs a code
 * with a resource id; getMessage resolves the text when called, and fromCode scans values() in
 * declaration order, returning the first constant whose code matches and DEFAULT for anything
 * unknown.
 */
package com.daltaro.callback;

import com.creator.machinima.R;
import com.evlalio.android.Resource;

public enum ErrorCode
{
	/**
	 * Several codes share R.string.default_error, so they show the same message while staying
	 * distinct constants.
	 */
	APP_ID_MISSING					(1000, R.string.default_error),
	APP_ID_MALFORMED				(1001, R.string.default_error),
	INVALID_USER					(1002, R.string.invalid_user),
	USER_EXISTS						(1003, R.string.user_exists),
	INVALID_CREDENTIALS				(1004, R.string.invalid_credentials),
	DUPLICATE_ACTION				(1005, R.string.duplicate_action),
	INVALID_PASSWORD 				(1006, R.string.invalid_password_for_existing_email),
	BANNED_USER						(1007, R.string.banned_user),
	INVALID_PERMISSIONS				(1008, R.string.invalid_permissions),

	FACEBOOK_ALREADY_CONNECTED		(2001, R.string.facebook_already_connected),
	FACEBOOK_DATA_NOT_FOUND			(2002, R.string.facebook_data_not_found),
	DIFFERENT_USER_CONNECTED_FACEBOOK(2003,R.string.different_user_connected_facebook),
	DIFFERENT_FACEBOOK_CONNECTED	(2004,R.string.different_facebook_connected),
	TWITTER_ALREADY_CONNECTED		(2701, R.string.twitter_already_connected),
	TWITTER_DATA_NOT_FOUND			(2702, R.string.twitter_data_not_found),
	DIFFERENT_USER_CONNECTED_TWITTER(2703,R.string.different_user_connected_twitter),
	DIFFERENT_TWITTER_CONNECTED		(2704,R.string.different_twitter_connected),

	DOES_N0T_EXIST					(5000, R.string.default_error),

	INTERNAL_SERVER_ERROR			(6000, R.string.default_error),
	FOLLOW_RELATIONSHIP_EXISTS		(6001, R.string.follow_relationship_exists),

	EXTERNAL_APP_ERROR              (9997, R.string.default_error),
	INTERNET_NOT_CONNECTED			(9998, R.string.internet_not_conntected),
	DEFAULT							(9999, R.string.default_error)
	;

	private final int code;
	private final int messageResId;

	ErrorCode(int pCode, int pMessageResId)
	{
		code = pCode;
		messageResId = pMessageResId;
	}

	/**
	 * Resolves the text on every call; the constant itself stores only the resource id.
	 */
	public String getMessage()
	{
		return Resource.getString(messageResId);
	}

	/**
	 * Example: fromCode(2003) returns DIFFERENT_USER_CONNECTED_FACEBOOK, while fromCode(42)
	 * matches nothing and returns DEFAULT, code 9999.
	 */
	public static ErrorCode fromCode(int pCode)
	{
	    for (ErrorCode type: values())
		{
	    	if (type.code == pCode)
	    	{
	    		return type;
	    	}
		}

	    return DEFAULT;
	  }
}
