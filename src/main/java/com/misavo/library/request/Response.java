/*
 * Base response holding a url, a type and a status that subclasses set; the status stays UNKNOWN
 * otherwise.
 */
package com.misavo.library.request;

public class Response {
    public String url;
    public String type;
    protected State status = State.UNKNOWN;

    public Response() {

    }

    public State getStatus() {
        return status;
    }
}
