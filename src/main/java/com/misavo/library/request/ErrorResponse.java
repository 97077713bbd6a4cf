/*
 * Response in the ERROR state that carries a message, which is an empty string when none is given.
 */
package com.misavo.library.request;

public class ErrorResponse extends Response {
    private String message;

    public ErrorResponse() {
        this("");
    }

    public ErrorResponse(final String message) {
        this.status = State.ERROR;

        this.message = message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
