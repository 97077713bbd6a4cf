/*
 * Prepares a player straight from a URI. It passes the muted flag through and sends the user agent
 * as an HTTP header when one is given.
 */
package com.daltaro.thirdparty.player;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.extractor.Extractor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the media at a URI, fetched with the given user agent.
 */
public class UriRenderer implements Renderer {
    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final boolean muted;

    /**
     * The extractor names the container; the engine detects the container itself, so it is not
     * kept.
     */
    public UriRenderer(Context context, String userAgent, Uri uri, Extractor extractor, boolean muted) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.muted = muted;
    }

    @Override
    public void prepare(ExoPlayer player) throws IOException {
        // A fresh map is built on each call. With a null user agent it stays empty, so this code
        // sets no User-Agent header.
        Map<String, String> headers = new HashMap<>();
        if (userAgent != null) {
            headers.put("User-Agent", userAgent);
        }
        // An IOException from the engine's prepare reaches the caller unchanged.
        player.prepare(context, uri, headers, muted);
    }
}
