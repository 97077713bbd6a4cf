package com.daltaro.callback;

/**
 * Callback for a service call whose result needs no particular type.
 */
public interface ServiceCallback extends ApiCallback<Object>
{
}
