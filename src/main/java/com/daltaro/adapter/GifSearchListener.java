/*
 * Callbacks from the search grid: an image tapped with its slot index, the preview tapped, and the
 * preview closed.
 */
package com.daltaro.adapter;

import com.daltaro.model.GifImage;

public interface GifSearchListener {
    void onImageInserted(int position, GifImage image);

    void onImageSelected(GifImage image);

    void onPreviewClosed();
}
