package com.daltaro.callback;

/**
 * Callback for the result of one request.
 */
public interface RequestCallback<T> extends ApiCallback<T>
{
}
