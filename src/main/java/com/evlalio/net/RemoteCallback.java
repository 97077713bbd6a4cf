package com.evlalio.net;

/**
 * Marks the party a remote request reports to; the request keeps it through setCallback.
 */
public interface RemoteCallback<T> {

}
