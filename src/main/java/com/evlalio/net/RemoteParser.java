/*
 * Single-method contract mapping untyped input to an untyped result.
 */
package com.evlalio.net;

/**
 * Turns response data read by a serializer into a result object.
 */
public interface RemoteParser {

   Object parse(Object data);

}
