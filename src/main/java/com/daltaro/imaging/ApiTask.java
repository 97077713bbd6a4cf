package com.daltaro.imaging;

import android.os.AsyncTask;
import android.os.NetworkOnMainThreadException;

import com.daltaro.callback.ApiCallback;
import com.daltaro.callback.ServiceException;
import com.daltaro.net.ApiRequest;
import com.daltaro.net.Requests;
import com.evlalio.android.util.RemoteTask;
import com.evlalio.net.RemoteCallback;
import com.evlalio.net.RemoteException;
import com.evlalio.util.Cancellable;

/**
 * Wraps one ApiRequest in a RemoteTask and reports the result to an ApiCallback instead of the
 * base class's RemoteCallback.
 */
public class ApiTask<T> extends RemoteTask<T> implements Cancellable {

	/** Tag for logging and debugging */
	protected static final String TAG = "Victorious:" + Requests.class.getName();

	/** Request instance */
	ApiRequest<T> request;

	/** Callback for handling results from request */
	private ApiCallback<T> callback;

	/** Constructor
	 * @param callback, the callback for handling the result of the request
	 */
	public ApiTask(ApiCallback<T> callback) {
		// The base callback is null, so results reach the caller only through onPostExecute below.
		super((RemoteCallback) null);
		this.callback = callback;
	}

	/**
	 * Start the request on the thread pool executor
	 * @param request the request to execute
	 * @return this task
	 */
	public ApiTask<T> startRequest(ApiRequest<T> request) {
		this.request = request;
		// The request gets this task as its callback before execution starts.
		this.request.setCallback(this);
		// Runs on the shared thread pool, so several API tasks can run in parallel rather than one
		// after another.
		return (ApiTask<T>) this.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Cancels the request and the task on a separate thread
	 */
	@Override
	public void cancel() {
		// Cancelling the request may touch the network, which would throw
		// NetworkOnMainThreadException on the UI thread, so it runs on its own thread.
		Thread cancelThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					if (request != null) {
						request.cancel();
					}
					ApiTask.this.cancel(true);
				} catch (NetworkOnMainThreadException e) {
					DebugLog.error(TAG, "Exception while cancelling task", e);
				}
			}
		});
		cancelThread.start();
	}

	@Override
	protected T doTask(Object... params) throws RemoteException {
		// With no request set, the task completes with a null result and no error.
		return (request == null ? null : request.execute());
	}

	/** Call back once task has completed
	 */
	@Override
	protected void onPostExecute(T result) {
		if (callback != null) {
			// Any error becomes a ServiceException; a non-Service error is cast to RemoteException
			// first.
			if (error != null) {
				ServiceException e = null;
				if (error instanceof ServiceException) {
					e = (ServiceException) error;
				} else {
					e = new ServiceException((RemoteException) error);
				}

				callback.onFailure(e);
			} else {
				callback.onSuccess(result);
			}
		} else {
			// Without a callback, failures are only logged and successes are dropped.
			if (error != null) {
				DebugLog.error(TAG, "Api-Task failed", error);
			}
		}
		// doneCallback is told in every case, after the result callback.
		if (doneCallback != null) {
			doneCallback.onComplete(this);
		}
	}

}
