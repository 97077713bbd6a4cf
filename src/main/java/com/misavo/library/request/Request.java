/*
 * Sends one asynchronous GET for an ad source and fans its lifecycle out. Its own adapter and the
 * caller's bridge both hear the start and the body, while a failure goes straight to the response
 * listener. The round trip and the error code are written back onto the source.
 */
package com.misavo.library.request;

import com.loopj.android.http.AsyncHttpClient;
import com.misavo.library.logging.Logger;
import com.misavo.library.model.AdSource;
import com.misavo.library.model.ErrorCode;
import com.misavo.library.model.PlaybackError;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One HTTP request for an ad source. The request's own handlers and the caller's listener both
 * hear the start and the answered body; a failed request goes to the listener as a PlaybackError.
 */
public class Request {
    /**
     * Shared by every request, so ids increase by one per constructed request, starting at 1.
     */
    private static int lastId = 0;

    final int id;
    final String url;
    final AdSource source;
    long startTime;
    long startDelay;

    private final int timeoutMs;
    private final ResponseListener responseListener;
    private final List<Listener> listeners = new ArrayList<Listener>();

    public Request(AdSource source, int timeoutMs, ResponseListener responseListener) {
        this.id = ++lastId;
        this.source = source;
        this.url = source.url;
        this.timeoutMs = timeoutMs;
        this.responseListener = responseListener;
        // The adapter is added first, so this request's own handling of the start and the body
        // runs before the caller's bridge.
        listeners.add(new ListenerAdapter(this));
        listeners.add(new ListenerBridge(responseListener));
    }

    public void send() {
        // The start time is taken before the listeners run, so the measured round trip includes
        // their work.
        startTime = new Date().getTime();
        for (Listener listener : listeners) {
            listener.onStart();
        }
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeoutMs);
        // AsyncHttpClient delivers the outcome later through the callback, which receives this
        // request.
        client.get(url, new HttpCallback(this));
    }

    void handleStart() {
        Logger.info("(" + id + ") ~ HTTP request " + url);
    }

    void handleResponse(String response) {
        // The elapsed time in milliseconds is stored on the source as a string.
        source.setRoundTrip(String.valueOf(new Date().getTime() - startTime));
    }

    void processResponse(int statusCode, String response) {
        for (Listener listener : listeners) {
            listener.onSuccess(response, source);
        }
    }

    /**
     * Failures skip the listener list and go only to the response listener, with code 301 recorded
     * on the source.
     */
    void processFailure(Throwable error, String content) {
        source.setErrorCode(String.valueOf(ErrorCode.AdRequestFailed.id));
        responseListener.onFailure(new PlaybackError(ErrorCode.AdRequestFailed, url + " error=" + error));
    }
}
