// Stand-in for android-async-http's AsyncHttpResponseHandler (its real client needs Apache HttpClient, absent from Android 15).
package com.loopj.android.http;

import android.os.Handler;
import android.os.Looper;

/**
 * Receives the outcome of an AsyncHttpClient request on the looper of the thread that created it
 * (the main looper when that thread has none).
 */
public class AsyncHttpResponseHandler {
    final Handler handler;

    public AsyncHttpResponseHandler() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void onStart() {
    }

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
    }
}
