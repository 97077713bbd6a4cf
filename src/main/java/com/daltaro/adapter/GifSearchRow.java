/*
 * Holds one grid row. A pair row uses first and an optional second image, while a preview row from
 * GifSearchAdapter.insertImage sets only preview. getPreviewIndex finds that preview row by its
 * non-null preview.
 */
package com.daltaro.adapter;

import com.daltaro.model.GifImage;

public class GifSearchRow {

    private GifImage first;
    private GifImage second;
    private GifImage preview;

    public GifImage getFirst() {
        return first;
    }

    public void setFirst(GifImage first) {
        this.first = first;
    }

    public GifImage getSecond() {
        return second;
    }

    public void setSecond(GifImage second) {
        this.second = second;
    }

    public GifImage getPreview() {
        return preview;
    }

    public void setPreview(GifImage previewImage) {
        this.preview = previewImage;
    }
}
