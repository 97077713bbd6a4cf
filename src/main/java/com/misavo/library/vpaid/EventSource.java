/*
 * Methodless marker type; EventDispatcher attaches an implementation to each event it dispatches
 * as the event's owner.
 */
package com.misavo.library.vpaid;

public interface EventSource {}
