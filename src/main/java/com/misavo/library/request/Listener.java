/*
 * Callback contract for a request starting and for a response arriving with its ad source.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSource;

public interface Listener {
    void onStart();
    void onSuccess(String response, AdSource source);
}
