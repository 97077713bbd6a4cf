/*
 * Process-wide connectivity check built on the system ConnectivityManager.
 */
package app.analytics.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online; init must run before getInstance.
 */
public class NetworkState {
    private static NetworkState instance;

    private final ConnectivityManager manager;

    private NetworkState(Context context) {
        this.manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static void init(Context context) {
        // Keeps the application context rather than the one passed in, and each call replaces the
        // previous instance; before the first call, getInstance returns null.
        instance = new NetworkState(context.getApplicationContext());
    }

    public static NetworkState getInstance() {
        return instance;
    }

    public boolean isConnected() {
        NetworkInfo info = this.manager.getActiveNetworkInfo();
        // Returns false both when there is no active network and when the active network isn't
        // connected yet.
        return info != null && info.isConnected();
    }
}
