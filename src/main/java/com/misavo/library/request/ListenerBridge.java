/*
 * Passes onStart and onSuccess from the Listener interface on to a ResponseTarget, handing over
 * the response text and its AdSource unchanged.
 */
package com.misavo.library.request;

import com.misavo.library.model.AdSource;

class ListenerBridge implements Listener {
  final ResponseTarget target;

  ListenerBridge(ResponseTarget target) {
    this.target = target;
  }

  @Override
  public void onStart() {
    target.onStart();
  }

  @Override
  public void onSuccess(String response, AdSource source) {
    this.target.onSuccess(response, source);
  }
}
