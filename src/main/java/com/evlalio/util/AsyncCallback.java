package com.evlalio.util;

/**
 * Observer of asynchronous work that may fail with any throwable.
 */
public interface AsyncCallback<T> extends AsyncObserver<T, Throwable> {

}
