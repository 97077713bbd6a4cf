// Stand-in for Play services' ConnectionResult: the status codes the app reads.
package com.google.android.gms.common;

public final class ConnectionResult {

    public static final int SUCCESS = 0;
}
