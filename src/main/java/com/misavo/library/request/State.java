/*
 * Kinds of response status; Response starts at UNKNOWN and each subclass sets its own.
 */
package com.misavo.library.request;

public enum State {
        UNKNOWN,
        ERROR,
        SOURCES,
        ADS
    }
