/*
 * Single-method contract for stopping work in progress.
 */
package com.evlalio.util;

/**
 * Work that can be stopped before it finishes.
 */
public interface Cancellable {

   void cancel();

}
