/*
 * Two-callback contract: one receives the result, the other the failure.
 */
package com.evlalio.util;

/**
 * Receives the outcome of asynchronous work: a result or the failure that stopped it.
 */
public interface AsyncObserver<T, E extends Throwable> {

   void onSuccess(T result);

   void onFailure(E error);

}
