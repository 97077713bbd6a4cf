/*
 * Base for FollowListFragment callbacks that keep a handle to their running request, so a new
 * request can cancel the old one.
 */
package com.daltaro.fragments;

import com.daltaro.callback.ApiCallback;
import com.evlalio.util.Cancellable;

abstract class RequestCallback<T> implements ApiCallback<T> {
  final FollowListFragment fragment;
  protected Cancellable pending;

  RequestCallback(FollowListFragment fragment) {
    this.fragment = fragment;
  }

  final void cancelPending(){
    if (pending != null) {
      pending.cancel();
      pending = null;
    }
  }
}
