/*
 * Contract for objects that write their own data to an output stream.
 */
package com.evlalio.net;

import java.io.OutputStream;

public interface RemoteWriter {

    void writeData(OutputStream out);

}
