package com.evlalio.net;

import java.io.ByteArrayOutputStream;

/**
 * Reads the whole body of a URL into memory.
 */
public interface RemoteReader extends StreamReader<ByteArrayOutputStream> {

}
