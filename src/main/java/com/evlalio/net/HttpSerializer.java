/*
 * Streams an HTTP response straight into a RemoteParser instead of buffering it, using an
 * HttpReader for the connection, the status and cancellation.
 */
package com.evlalio.net;

import com.evlalio.util.IO;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Reads a URL over HTTP and hands the live response stream to a parser, whose result is
 * returned.
 */
public class HttpSerializer implements StreamReader<Object> {

   /**
    * Opens the connections; bound to the request by {@link RemoteRequest#setupReader}.
    */
   final HttpReader connector = new HttpReader();

   private final RemoteParser parser;
   /**
    * False by default, so an error response's body is parsed like a normal one.
    */
   private boolean checkResponse;

   public HttpSerializer(RemoteParser parser) {
      this.parser = parser;
   }

   /**
    * When set, a status other than 2xx fails with a RemoteException instead of the error body
    * being parsed.
    */
   public void setCheckResponseBeforeRead(boolean check) {
      this.checkResponse = check;
   }

   @Override
   public Object readData(URL url) {
      try {
         final HttpURLConnection conn = connector.openConnection(url);
         try {
            final InputStream in = connector.openResponse(conn, checkResponse);
            try {
               // The parser gets the live stream and must finish reading inside parse; the stream
               // is closed and the connection dropped right after.
               return parser.parse(in);
            }
            finally {
               IO.close(in);
            }
         }
         finally {
            conn.disconnect();
         }
      }
      catch (Throwable e) {
         // Failures escape unwrapped, as in HttpReader.readData.
         throw HttpReader.sneakyThrow(e);
      }
   }

   public int getResponseCode() {
      return connector.getResponseCode();
   }

   @Override
   public void close() {
      connector.close();
   }

}
