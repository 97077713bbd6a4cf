/*
 * Callback contract for a request starting, for its data arriving with the ad source, and for a
 * playback error on failure.
 */
package com.misavo.library.request;

import com.misavo.library.model.PlaybackError;
import com.misavo.library.model.AdSource;

public interface ResponseListener extends ResponseTarget {
    void onStart();
    void onSuccess(String data, final AdSource source);
    void onFailure(PlaybackError error);
}
