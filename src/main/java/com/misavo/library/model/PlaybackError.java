/*
 * Immutable pair of an error kind and its message.
 */
package com.misavo.library.model;

/**
 * An ad error: its kind and a message.
 */
public class PlaybackError {
    private final ErrorCode code;
    private final String message;

    public PlaybackError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // For example, an error with code NoAds and message "m" prints as "[PlaybackError
        // NoAds(303) m]".
        return "[PlaybackError " + code + "(" + code.id + ") " + message + "]";
    }
}
