/*
 * Requests a URL only for its effect and discards any body, so the result is null.
 */
package com.evlalio.net;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class VoidRequest extends RemoteRequest<Void> {

   private URL url;

   // Constuctors:

   public VoidRequest() {
      this(null);
   }

   public VoidRequest(URL url) {
      this.url = url;
      // VoidReader replaces the default reader, so no response bytes are collected.
      setReader(new VoidReader());
   }


   // Overriding methods:

   @Override
   protected URL prepareURL() {
      return url;
   }

   @Override
   protected Void processData(byte[] bytes) {
      return null;
   }


   // Mutators:

   public void setURL(URL url) {
      this.url = url;
   }


   // Readers: 

   public static class VoidReader implements RemoteReader {

      @Override
      public void close() { 
      }

      @Override
      public ByteArrayOutputStream readData(URL url) {
         try {
            final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            // Asking for the response message makes the connection send the request and read the
            // status line before it disconnects.
            conn.getResponseMessage();
            conn.disconnect();
            return null;
         }
         catch (Throwable e) {
            throw sneakyThrow(e);
         }
      }

      // Rethrows any throwable unchanged without declaring it.
      private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
         // Generic erasure makes this cast unchecked at runtime, so checked IOExceptions escape
         // unwrapped; the return type only lets callers write throw.
         throw (E)thrown;
      }
   }

}
