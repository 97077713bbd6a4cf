/*
 * Connects the async HTTP client's callbacks to a Request. It records how long the request waited
 * to start, logs the timings on success or failure, and hands the status and body, or the error
 * and content, back to the request.
 */
package com.misavo.library.request;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.misavo.library.logging.Logger;
import java.util.Date;

class HttpCallback extends AsyncHttpResponseHandler {
    final Request request;

    HttpCallback(final Request request) {
        this.request = request;
    }

    // Called when the HTTP request starts.
    @Override
    public void onStart() {
        // Relies on startTime already being set on the request; the delay is kept for the log
        // lines below.
        request.startDelay = new Date().getTime() - request.startTime;
    }

    // Called when the HTTP request succeeds.
    @Override
    public void onSuccess(int statusCode, String response) {
        Logger.info("("+request.id+") ~ HTTP success start="+request.startDelay+"ms total="+(new Date().getTime() - request.startTime)+"ms "+request.url);
        request.processResponse(statusCode, response);
    }

    // Called when the HTTP request fails.
    @Override
    public void onFailure(Throwable error, String content) {
        Logger.error("("+request.id+") ~ HTTP failed start="+request.startDelay+"ms total="+(new Date().getTime() - request.startTime)+"ms "+request.source.url+" error="+error);
        request.processFailure(error, content);
    }
}
