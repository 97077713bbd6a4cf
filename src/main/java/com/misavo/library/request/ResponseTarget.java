/*
 * Callback pair for a request's start and its successful response body.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSource;

/**
 * Receives the start of a request and the body it answered with.
 */
public interface ResponseTarget {
    void onStart();
    void onSuccess(String response, AdSource source);
}
