/*
 * Performs one HTTP exchange per readData call and buffers the whole body. openConnection resets
 * the status, applies the bound request's method and headers and sends a POST body; openResponse
 * records the status and picks the stream; readData copies it into memory and always closes the
 * stream and disconnects. The live connection sits in a volatile field so close, possibly from
 * another thread, can disconnect an exchange in progress.
 */
package com.evlalio.net;

import com.evlalio.util.IO;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Reads a URL over HTTP into memory, sending the method, headers and body of the request it is
 * bound to ({@link RemoteRequest#setupReader}). A response other than 2xx fails with a
 * RemoteException carrying the status.
 */
public class HttpReader implements RemoteReader {

   /**
    * The request whose method, headers and body are sent; none means a plain GET.
    */
   RemoteRequest<?> request;

   private volatile HttpURLConnection connection;
   /**
    * Reset to -1 at the start of each exchange, so a failed connect never reports an earlier
    * status.
    */
   private volatile int responseCode = -1;

   public HttpReader() {
   }


   // Overriding methods:

   @Override
   public ByteArrayOutputStream readData(URL url) {
      try {
         final HttpURLConnection conn = openConnection(url);
         try {
            final InputStream in = openResponse(conn, true);
            try {
               final ByteArrayOutputStream out = new ByteArrayOutputStream();
               final byte[] buffer = new byte[8192];
               // Copies in 8 KB chunks until read signals the end of the stream.
               for (int n; (n = in.read(buffer)) > 0; ) {
                  out.write(buffer, 0, n);
               }
               return out;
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
         // Rethrows the original exception, checked ones included, without wrapping;
         // RemoteRequest.execute converts anything other than a RemoteException.
         throw sneakyThrow(e);
      }
   }

   @Override
   public void close() {
      final HttpURLConnection conn = connection;
      if (conn != null) {
         conn.disconnect();
      }
   }


   // Hooks:

   /**
    * Writes the request body: the bound request's parameter string as UTF-8.
    */
   protected void writeBytes(HttpURLConnection connection) throws RemoteException {
      final String params = request == null ? null : request.getParamString();
      if (params != null) {
         // Output has to be enabled before getOutputStream is called; with no body string nothing
         // is written.
         connection.setDoOutput(true);
         OutputStream out = null;
         try {
            out = connection.getOutputStream();
            out.write(params.getBytes(StandardCharsets.UTF_8));
         }
         catch (IOException e) {
            throw new RemoteException(e);
         }
         finally {
            IO.close(out);
         }
      }
   }


   // Public methods:

   /**
    * The HTTP status of the last response, or -1 when none was received.
    */
   public int getResponseCode() {
      return responseCode;
   }


   // Helpers:

   /**
    * Opens the connection with the request's method and headers and sends a POST body.
    */
   HttpURLConnection openConnection(URL url) throws IOException, RemoteException {
      responseCode = -1;
      final HttpURLConnection conn = (HttpURLConnection)url.openConnection();
      connection = conn;
      final RequestMethod method = request == null ? RequestMethod.GET : request.method;
      // Method and headers are applied before any body is written, since opening the output stream
      // connects and fixes them.
      conn.setRequestMethod(method.toString());
      if (request != null) {
         request.processConnection(conn);
      }
      if (method == RequestMethod.POST) {
         writeBytes(conn);
      }
      return conn;
   }

   /**
    * The response body; for a status other than 2xx either a RemoteException (check) or the
    * error body.
    */
   InputStream openResponse(HttpURLConnection conn, boolean check) throws IOException, RemoteException {
      final int code = conn.getResponseCode();
      responseCode = code;
      // Integer division groups statuses by class: 200 and 204 pass, 304 and 404 do not.
      if (code / 100 != 2) {
         if (check) {
            throw new RemoteException(conn.getResponseMessage(), code);
         }
         // In unchecked mode the caller reads the error body instead of getting an exception.
         return conn.getErrorStream();
      }
      return conn.getInputStream();
   }

   // Rethrows any throwable unchanged without declaring it.
   @SuppressWarnings("unchecked")
   static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
      // E is erased, so the cast never fails and the throwable leaves as it is; the
      // RuntimeException return type only lets callers write throw and end the path.
      throw (E)thrown;
   }

}
