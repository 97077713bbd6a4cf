/*
 * Broadcast receiver that flushes the registered logger on any intent; setLogger must have run
 * first.
 */
package app.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FlushReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AnalyticsRegistry.getLogger().flush();
    }
}
