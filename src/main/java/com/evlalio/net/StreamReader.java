package com.evlalio.net;

import java.io.Closeable;
import java.net.URL;

/**
 * Interface used to wrap raw data streams from any URL as an arbitrary
 * object.
 */
public interface StreamReader<T> extends Closeable {

    /**
     * Reads data from the specified URL and converts it to a custom
     * object representing the contents of the input source.
     *
     * @param url the URL to read data from
     * @return object representing the contents of the URL data
     */
    T readData(URL url);


}
