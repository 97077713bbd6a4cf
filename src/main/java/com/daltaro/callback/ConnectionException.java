/*
 * Checked IOException subtype, built with or without a detail message; adds no fields.
 */
package com.daltaro.callback;

import java.io.IOException;

public class ConnectionException extends IOException
{
    public ConnectionException()
    {
        super();
    }

    public ConnectionException(String detailMessage)
    {
        super(detailMessage);
    }
}
