/*
 * Narrows AsyncObserver to a typed success result and a ServiceException failure, redeclaring both
 * handlers.
 */
package com.daltaro.callback;

import com.evlalio.util.AsyncObserver;

/**
 * Callback for async work whose failures arrive as ServiceException.
 */
public interface ApiCallback<T> extends AsyncObserver<T, ServiceException>
{
	@Override
	void onSuccess(T pResults);

	void onFailure(ServiceException e);
}
