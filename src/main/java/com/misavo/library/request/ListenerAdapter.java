/*
 * Forwards Listener events to the handlers of the Request it wraps.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSource;

class ListenerAdapter implements Listener {
    final Request request;

    ListenerAdapter(final Request request) {
        this.request = request;
    }

    @Override
    public void onStart() {
        this.request.handleStart();
    }

    @Override
    public void onSuccess(final String response, final AdSource source) {
        // The source argument is dropped; only the response text reaches the request.
        this.request.handleResponse(response);
    }
}
