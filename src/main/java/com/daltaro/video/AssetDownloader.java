/*
 * Queues video downloads into the app's external cache through the system DownloadManager. Each
 * cached file is named after an asset id, or a random UUID, with an .mp4 suffix. getVideoPath
 * returns an existing cached copy when there is one. Otherwise it starts a background download of
 * the highest-bitrate mp4 and returns the first asset's remote data for immediate use. Every
 * enqueue overwrites the shared downloadId, so getDownloadId reflects the latest request started
 * by this instance.
 */
package com.daltaro.video;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.daltaro.model.Asset;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class AssetDownloader {

    private Context context;
    private DownloadManager downloadManager;
    private File cacheDir;
    /**
     * Holds -1 until the first enqueue, then the id returned by the most recent
     * DownloadManager.enqueue call.
     */
    private long downloadId = -1L;

    public AssetDownloader(Context context) {
        this.context = context;
        downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
        cacheDir = this.context.getExternalCacheDir();
    }

    private void enqueueDownload(String url, Uri destination) {
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download runs with no visible notification and no title, so nothing appears in the
        // notification shade.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setTitle(null);
        request.setDestinationUri(destination);
        downloadId = downloadManager.enqueue(request);
    }

    /** The DownloadManager id of the last download started here, or -1. */
    public long getDownloadId() {
        return downloadId;
    }

    /**
     * Builds the cache path from an id, for example id "abc" gives <external cache>/abc.mp4,
     * whatever the asset's real format.
     */
    private File getCacheFile(String id) {
        return new File(cacheDir.getAbsolutePath(), id + ".mp4");
    }

    /**
     * Picks the "video/mp4" asset with the highest bitrate and skips assets with no mime type.
     * Because the comparison is strict, a tie keeps the earlier asset. For mp4 bitrates 800 and
     * 1200 plus a 2000 webm, the 1200 asset wins; with no mp4 it returns null.
     */
    private Asset selectBestMp4(List<Asset> assets) {
        Asset asset = null;

        for (Asset currentAsset : assets) {
            if (currentAsset.getMimeType() == null) {
                continue;
            }
            if (currentAsset.getMimeType().equals("video/mp4")) {
                if (asset == null || currentAsset.getBitrate() > asset.getBitrate()) {
                    asset = currentAsset;
                }
            }
        }
        if (asset != null) {
            return asset;
        }

        return null;
    }

    public String downloadToCache(String url) throws IOException {
        // A fresh UUID gives each call its own file, so repeated downloads of the same url never
        // share a cache entry.
        File fileCache = getCacheFile(UUID.randomUUID().toString());
        enqueueDownload(url, Uri.fromFile(fileCache));
        return fileCache.getAbsolutePath();
    }

    /*
     * returns the path of the cached file if it exists, otherwise starts
     * downloading the best mp4 asset into the cache and returns the url
     * of the first asset.
     */
    public String getVideoPath(List<Asset> assets) {
        // The cache key is the first asset's id even when a different asset is downloaded; an
        // empty list throws IndexOutOfBoundsException here.
        File cacheFile = getCacheFile(assets.get(0).getId());

        if (cacheFile.exists()) {
            return cacheFile.getAbsolutePath();
        } else {
            Asset bestAsset = selectBestMp4(assets);
            if (bestAsset != null) {
                enqueueDownload(bestAsset.getData(), Uri.fromFile(cacheFile));
            }

            // Returned while the download runs, so the caller streams from the network this time
            // and finds the cached file on a later call.
            return assets.get(0).getData();
        }
    }

    public String downloadBestAsset(List<Asset> assets) throws IOException {
        Asset bestAsset = VideoPlayer.selectAsset(assets, true);
        File fileCache = getCacheFile(bestAsset.getId());
        enqueueDownload(bestAsset.getData(), Uri.fromFile(fileCache));

        return fileCache.getAbsolutePath();
    }
}
