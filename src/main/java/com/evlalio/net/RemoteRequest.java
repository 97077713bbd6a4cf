/*
 * Defines the request pipeline: execute gets the URL from prepareURL, readData reads it through
 * readBytes and hands the buffer to processData, which subclasses turn into T. The reader field
 * holds the current reader across executions; readBytes replaces it with a freshly bound
 * HttpReader whenever it is not a RemoteReader. setupReader links an HTTP reader back to this
 * request so it sends this request's method, headers and body. cancel and getResponseCode act on
 * whatever reader the field holds.
 */
package com.evlalio.net;

import com.evlalio.util.IO;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * A request to a URL whose response body becomes a result of type T. By default the body is
 * read over HTTP with an {@link HttpReader} that uses this request's method, headers
 * ({@link #processConnection}) and body ({@link #getParamString}).
 */
public abstract class RemoteRequest<T> {

   protected URL url;

   protected RequestMethod method = RequestMethod.GET;

   /**
    * Null until the first read unless set; cancel on a null reader does nothing.
    */
   protected StreamReader<?> reader;

   private RemoteCallback<T> callback;

   // Constructors:

   public RemoteRequest() {
   }

   public RemoteRequest(RemoteCallback<T> callback) {
      this.callback = callback;
   }

   public RemoteRequest(URL url, RemoteCallback<T> callback) {
      this.url = url;
      this.callback = callback;
   }


   // Abstract methods:

   protected abstract T processData(byte[] bytes);


   // Hooks:

   /**
    * The URL to read; the one given to the constructor unless overridden.
    */
   protected URL prepareURL() throws MalformedURLException {
      return url;
   }

   /**
    * The body sent with a POST request, or null for none.
    */
   protected String getParamString() {
      return null;
   }

   /**
    * Called on each connection before it is opened, to set request headers.
    */
   public void processConnection(HttpURLConnection connection) {
   }

   protected T processData(ByteArrayOutputStream bytes) {
      // A missing buffer is passed on as null bytes rather than as an empty array.
      return processData(bytes == null ? null : bytes.toByteArray());
   }

   protected ByteArrayOutputStream readBytes(URL url) {
      // Covers both a null reader and a serializer set earlier; such a reader is replaced, not
      // wrapped.
      if (!(reader instanceof RemoteReader)) {
         reader = setupReader(new HttpReader());
      }
      return ((RemoteReader)reader).readData(url);
   }

   protected T readData(URL url) {
      return processData(readBytes(url));
   }


   // Readers:

   protected void setReader(StreamReader<?> reader) {
      this.reader = reader;
   }

   /**
    * Binds an HTTP reader or serializer to this request, so that it sends this request's
    * method, headers and body; returns the reader given.
    */
   protected <R extends StreamReader<?>> R setupReader(R reader) {
      if (reader instanceof HttpReader) {
         ((HttpReader)reader).request = this;
      }
      else if (reader instanceof HttpSerializer) {
         ((HttpSerializer)reader).connector.request = this;
      }
      return reader;
   }


   // Public methods:

   public void setRequestMethod(RequestMethod method) {
      this.method = method;
   }

   public void setCallback(RemoteCallback<T> callback) {
      this.callback = callback;
   }

   /**
    * Reads the URL and converts the response; every failure arrives as a RemoteException.
    */
   public T execute() throws RemoteException {
      try {
         return readData(prepareURL());
      }
      catch (Throwable e) {
         // RemoteExceptions, including those the readers rethrow unwrapped, pass through
         // unchanged; anything else, runtime errors included, is wrapped with status -1.
         if (e instanceof RemoteException) {
            throw (RemoteException)e;
         }
         throw new RemoteException(e);
      }
   }

   /**
    * Stops a running request by closing its reader.
    */
   public void cancel() {
      IO.close(reader);
   }

   /**
    * The HTTP status of the last response, or -1 when none is known.
    */
   public int getResponseCode() {
      // Only a direct HttpReader is asked, so with a serializer as the reader this gives -1.
      return reader instanceof HttpReader ? ((HttpReader)reader).getResponseCode() : -1;
   }

}
