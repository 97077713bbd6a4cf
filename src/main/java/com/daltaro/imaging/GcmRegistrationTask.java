/*
 * Gets a Google Cloud Messaging registration ID on a background thread and passes it to
 * NotificationHelper.registerForPush, which sends it to the backend. The task first checks that
 * Play Services is available. It then registers with the project number for the current backend,
 * using the dev number when UserPreferences points at BackendEndpoint.DEV. Any failure is logged
 * and the task ends without registering, which leaves the stored registration null, so a later
 * startGcmRegistration runs the task again.
 */
package com.daltaro.imaging;

import android.content.Context;
import android.os.AsyncTask;

import com.creator.machinima.R;
import com.daltaro.UserPreferences;
import com.daltaro.net.BackendEndpoint;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.evlalio.android.Resource;

import java.io.IOException;

final class GcmRegistrationTask extends AsyncTask<Void, Void, Void> {

    final Context context;
    final UserPreferences settings;

    GcmRegistrationTask(Context context, UserPreferences settings) {
        this.context = context;
        this.settings = settings;
    }

    @Override
    protected Void doInBackground(Void... params) {
        int statusCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (statusCode != ConnectionResult.SUCCESS) {
            DebugLog.error(NotificationHelper.logTag, "Play Services not available: " + statusCode);
            return null; // Google Play Store may not be currently available
        }
        String registrationId;
        try {
            String appConfigId = Resource.getString(R.string.gcm_project_number);
            String environmentSpecificId = settings.getBackend() == BackendEndpoint.DEV ?
                    Resource.getString(R.string.dev_gcm_project_number) : appConfigId;
            GoogleCloudMessaging gcmInstance = GoogleCloudMessaging.getInstance(context);
            // register does blocking network I/O, which is why it runs in doInBackground.
            registrationId = gcmInstance.register(environmentSpecificId);
        } catch (IOException exception) {
            DebugLog.error(NotificationHelper.logTag, "Error communicating with Play Services", exception);
            return null; // Google Play Store may not be currently available
        }

        // Runs on the background thread; the ID is saved to preferences only after the backend
        // call succeeds.
        NotificationHelper.registerForPush(registrationId);
        return null;
    }

}
