/*
 * Plays the selected GIF's MP4 on a TextureView inside a RecyclerView row. The adapter first sets
 * gif and then calls preparePlayer. That call hooks this holder, the texture view and a
 * PreviewPlayerListener into the ExoVideoPlayer, turns on play-when-ready and builds an MP4
 * renderer from gif's URL. The PreviewPlayerListener later resizes the texture to the video's
 * aspect and calls releasePlayer on any player error.
 */
package com.daltaro.adapter;

import android.app.Activity;
import android.net.Uri;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.creator.machinima.R;
import com.daltaro.VictoriousHelper;
import com.daltaro.imaging.DebugLog;
import com.daltaro.model.GifImage;
import com.daltaro.thirdparty.player.Renderer;
import com.daltaro.thirdparty.player.UriRenderer;
import com.daltaro.video.ExoVideoPlayer;
import com.daltaro.video.VideoPlayerListener;

import java.io.IOException;

public class GifPreviewHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements VideoPlayerListener {
    /**
     * Shared with PreviewPlayerListener, which seeks it on playback end and releases it through
     * releasePlayer.
     */
    ExoVideoPlayer player;
    /**
     * Must be set before preparePlayer, because buildMediaSource reads its MP4 URL.
     */
    GifImage gif;
    public TextureView textureView;
    View itemView;

    private PreviewPlayerListener playerListener;
    private Activity activity;

    public GifPreviewHolder(View itemView, Activity activity) {
        super(itemView);
        this.playerListener = new PreviewPlayerListener(this);
        this.itemView = itemView;
        this.activity = activity;
        this.textureView = (TextureView) itemView.findViewById(R.id.video_texture_view);
        // The player is created once per holder and stays null after releasePlayer, which turns
        // preparePlayer and prepareVideoRenderer into no-ops.
        player = new ExoVideoPlayer(this.activity, null, true);
    }

    /**
     * The adapter calls this on every bind of the preview row.
     */
    final void preparePlayer() {
        if (player != null) {
            FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            playerParams.gravity = Gravity.CENTER;
            player.setVideoPlayerListener(this);
            player.setTextureView(textureView);
            player.addExoPlayerListener(this.playerListener);
            player.setPlayWhenReady(true);
            prepareVideoRenderer();
        }
    }

    /**
     * Builds an MP4-only renderer for gif's URL and sends the app's user agent with the request.
     */
    private Renderer buildMediaSource() {
        String agent = VictoriousHelper.getUserAgent();
        return new UriRenderer(
                this.activity,
                agent,
                Uri.parse(gif.getMp4Url()),
                new com.google.android.exoplayer.extractor.mp4.Mp4Extractor(),
                true);
    }

    /**
     * Returns true once the renderer is set and prepare has been called. Returns false if the
     * player was released or if building the renderer threw an IOException, which is only logged.
     */
    @Override
    public boolean prepareVideoRenderer() {
        if (player != null) {
            try {
                Renderer source = buildMediaSource();
                player.setRenderer(source);
                player.prepare();
                return true;
            } catch (IOException e) {
                DebugLog.error("Victorious:GifAdapter", "Error generation the renderer for the video player");
            }
        }
        return false;
    }

    @Override
    public void onVideoError() {
    }

    /**
     * The first call stops and releases the player, then nulls the field so that repeat calls do
     * nothing.
     */
    public void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onStateChanged(int i, boolean b) {

    }
}
