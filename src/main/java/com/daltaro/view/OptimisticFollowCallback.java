/*
 * Callback for an optimistic follow request: success needs no action, and failures are logged
 * except the one meaning the follow already existed.
 */
package com.daltaro.view;

import com.daltaro.VictoriousHelper;
import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ErrorCode;
import com.daltaro.callback.ServiceException;

//---------------------------------------------------------------------------------------
class OptimisticFollowCallback
	implements ApiCallback<Object> {
	/**
	 * The follow already shows as done, so a successful answer changes nothing.
	 */
	@Override
	public void onSuccess (Object result) { }

	@Override
	public void onFailure (ServiceException exception) {
		// An already-existing follow relationship is expected after an optimistic follow and is
		// not logged.
		if (!exception.getError().equals(ErrorCode.FOLLOW_RELATIONSHIP_EXISTS)) {
			VictoriousHelper.logRequestError(exception);
		}
	}
}
