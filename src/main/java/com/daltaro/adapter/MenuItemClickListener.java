/*
 * Handles a tap on a create-menu row by switching on the identifier the adapter bound to its view
 * holder. Image, video and GIF items launch the workspace activity for a result with the matching
 * camera request code and creation mode. The poll item swaps in a poll-creation fragment, and the
 * text item shows the text-only publish fragment. Every matched case logs its analytics event and
 * closes the create sheet; an identifier matching no case does nothing.
 */
package com.daltaro.adapter;

import android.app.Fragment;
import android.view.View;

import com.daltaro.ScreenType;
import com.daltaro.VictoriousHelper;
import com.daltaro.activities.BaseActivity;
import com.daltaro.activities.MediaCreationMode;
import com.daltaro.activities.WorkspaceActivity;
import com.daltaro.callback.AnalyticsEvent;
import com.daltaro.callback.AnalyticsTracker;
import com.daltaro.fragments.PublishTextOnlyFragment;
import com.daltaro.imaging.DebugLog;

class MenuItemClickListener implements View.OnClickListener {
    final CreateMenuViewHolder viewHolder;
    final BaseActivity activity;

    MenuItemClickListener(CreateMenuViewHolder viewHolder, BaseActivity activity) {
        this.viewHolder = viewHolder;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // A string switch compares with equals, so identifiers from the create sheet must match
        // these labels exactly, including case and spacing.
        switch (viewHolder.identifier) {
            case "Create Image":
                // Each branch opens its screen, logs the analytics event and then closes the create
                // sheet.
                WorkspaceActivity.launchForResult(activity, null, null, ScreenType.CAMERA_IMAGE.requestCode, MediaCreationMode.IMAGE_PUBLISH);
                AnalyticsTracker.logEvent(AnalyticsEvent.CreateImagePostSelected);
                activity.closeCreateSheet();
                break;
            case "Create Video":
                WorkspaceActivity.launchForResult(activity, null, null, ScreenType.CAMERA_VIDEO.requestCode, MediaCreationMode.VIDEO_PUBLISH);
                AnalyticsTracker.logEvent(AnalyticsEvent.CreateVideoPostSelected);
                activity.closeCreateSheet();
                break;
            case "Create Poll":
                Fragment fragment = VictoriousHelper.createFragment(ScreenType.CREATE_POLL);
                activity.replaceFragment(fragment, null, true);
                DebugLog.debug("Victorious:CreateMenuAdapter", "Selected create a poll");
                AnalyticsTracker.logEvent(AnalyticsEvent.CreatePollSelected);
                activity.closeCreateSheet();
                break;
            case "Create Text":
                PublishTextOnlyFragment.show(activity.getFragmentManager(), null);
                AnalyticsTracker.logEvent(AnalyticsEvent.CreateTextOnlyPostSelected);
                activity.closeCreateSheet();
                break;
            case "Create GIF":
                WorkspaceActivity.launchForResult(activity, null, null, ScreenType.CAMERA_GIF.requestCode, MediaCreationMode.GIF_PUBLISH);
                AnalyticsTracker.logEvent(AnalyticsEvent.CreateGIFPostSelected);
                activity.closeCreateSheet();
                break;
        }
    }
}
