/*
 * The two HTTP methods a request can use; GET is the default.
 */
package com.evlalio.net;

/**
 * HTTP request methods; the name is the method token sent on the request line.
 */
public enum RequestMethod {
   GET,
   POST
}
