// Stand-in for Play services' GcmReceiver: hands a push broadcast to the app's service that listens for it.
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent.getAction()).setPackage(context.getPackageName());
        if (intent.getExtras() != null) {
            service.putExtras(intent.getExtras());
        }
        // The service is started without the wake lock that the library's receiver holds.
        context.startService(service);
    }
}
