package com.daltaro;

import android.app.Activity;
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

    VideoDownloadReceiver(String path, Activity activity, Sequence sequence, boolean isGif)
      {
        this.path     = path;
        this.activity = activity;
        this.sequence = sequence;
        this.isGif    = isGif;
      }

    @Override public void onReceive(Context context, Intent aIntent)
      {
        File file = new File(path);
        if (file.exists())
          WorkspaceActivity.launch(activity,
                                   file,
                                   sequence,
                                   ScreenType.WORKSPACE.requestCode,
                                   isGif ? MediaCreationMode.VIDEO_REMIX_GIF :  MediaCreationMode.VIDEO_REMIX_MEME);
        else
          Toast.makeText(activity, R.string.error_video_download_failed, Toast.LENGTH_SHORT).show();

        activity.unregisterReceiver(this);
      }
  };
