// Stand-in for Play services' GooglePlayServicesUtil: the stand-in push service (gcm.GoogleCloudMessaging) is always there.
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        // This is a fixed result, whereas the library checks the Play services installed on the
        // device.
        return ConnectionResult.SUCCESS;
    }
}
