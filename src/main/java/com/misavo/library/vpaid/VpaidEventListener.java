/*
 * Callback that receives each event dispatched for the types it was registered under with
 * EventDispatcher.addListener.
 */
package com.misavo.library.vpaid;

public interface VpaidEventListener {
    void onEvent(VpaidEvent e);
}
