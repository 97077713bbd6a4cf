/*
 * Waits for the completion broadcast of one DownloadManager download id. When it arrives, the
 * receiver opens the workspace on the downloaded file if it exists, or shows a failure toast, and
 * then unregisters itself from the activity. The isGif flag picks the GIF or meme remix mode. It
 * must be registered on the same activity passed in, because that activity does the unregistering.
 */
package com.daltaro;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.creator.machinima.R;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.model.Sequence;

import java.io.File;

final class VideoDownloadReceiver extends BroadcastReceiver 
  {
    final String   path;
    final Activity activity;
    final Sequence sequence;
    final boolean  isGif;
    final long     downloadId;

    VideoDownloadReceiver(String path, Activity activity, Sequence sequence, boolean isGif, long downloadId)
      {
        this.path     = path;
        this.activity = activity;
        this.sequence = sequence;
        this.isGif    = isGif;
        this.downloadId = downloadId;
      }

    @Override public void onReceive(Context context, Intent aIntent)
      {
        // Other downloads finishing are not this one; it keeps waiting for its own.
        if (aIntent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1L) != downloadId)
          return;
        File file = new File(path);
        // The file's existence is the only test of success, so a finished download whose file is
        // missing at this path shows the error toast.
        if (file.exists())
          WorkspaceActivity.launch(activity,
                                   file,
                                   sequence,
                                   ScreenType.WORKSPACE.requestCode,
                                   isGif ? MediaCreationMode.VIDEO_REMIX_GIF :  MediaCreationMode.VIDEO_REMIX_MEME);
        else
          Toast.makeText(activity, R.string.error_video_download_failed, Toast.LENGTH_SHORT).show();

        // Runs after both the launch and the toast, so the receiver handles its download once and
        // then stops listening.
        activity.unregisterReceiver(this);
      }
  };
