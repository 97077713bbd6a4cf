/*
 * Response in the SOURCES state holding a name and an untyped list of sources, which is empty when
 * constructed.
 */
package com.misavo.library.request;

import java.util.ArrayList;

public class SourcesResponse extends Response {
    public ArrayList sources;
    public String name;

    public SourcesResponse() {
        this.status = State.SOURCES;
        sources = new ArrayList();
    }
}
