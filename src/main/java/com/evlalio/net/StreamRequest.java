/*
 * Fetches a URL and passes the live response InputStream to the request's parser instead of
 * buffering the body into bytes. readData connects an HttpSerializer to a ParserAdapter that
 * points back at this request, so the serializer's parse call comes back to
 * processData(InputStream). The byte-based hooks and the raw accessors are blocked.
 */
package com.evlalio.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

public class StreamRequest<T> extends ParsedRequest<T,InputStream> {

   // Constructors:

   public StreamRequest() {
      super();
   }

   public StreamRequest(RemoteCallback<T> callback) {
      super(callback);
   }

   public StreamRequest(URL url) {
      super(url, null);
   }

   public StreamRequest(URL url, RemoteCallback<T> callback) {
      super(url, callback);
   }


   // Abstract methods:

   @Override
   protected T processData(InputStream in) {
      // With no parser set, the result is null and the stream is not read.
      return parser == null ? null : parser.parse(in);
   }


   // Overriding methods:

   @Override
   final protected ByteArrayOutputStream readBytes(URL url) {
      // Byte-based reading is replaced by readData below, so these hooks refuse to run.
      throw new IllegalStateException("Should never come here.");
   }

   @Override
   final protected T processData(byte[] b) {
      throw new IllegalStateException("Should never come here.");
   }

   @Override
   final protected T processData(ByteArrayOutputStream bytes) {
      throw new IllegalStateException("Should never come here.");
   }

   @Override
   protected T readData(URL url) {
      final HttpSerializer ser = new HttpSerializer(new ParserAdapter(this));
      // The result of setupReader is kept in reader, which getResponseCode checks when the
      // inherited code is negative.
      reader = setupReader(ser);
      ser.setCheckResponseBeforeRead(true);
      return (T)ser.readData(url);
   }

   /**
    * Passes the raw response stream to the owning request's parser.
    */
   private static class ParserAdapter implements RemoteParser {

      final StreamRequest request;

      private ParserAdapter(StreamRequest request) {
         this.request = request;
      }

      public Object parse(InputStream data) {
         return request.processData(data);
      }

      @Override
      public Object parse(Object data) {
         // Casts to InputStream, so any other argument raises ClassCastException.
         return parse((InputStream)data);
      }
   }   

   @Override
   final public InputStream getRaw() {
      throw new UnsupportedOperationException("StreamRequest does not support this method.");
   }

   @Override
   final public InputStream executeRaw() {
      throw new UnsupportedOperationException("StreamRequest does not support this method.");
   }

   @Override
   public int getResponseCode() {
      int code = super.getResponseCode();
      // Example: if the inherited code is -1 and the reader is an HttpSerializer, the serializer's
      // code is returned; otherwise the inherited value stands.
      return code < 0 && this.reader instanceof HttpSerializer ? ((HttpSerializer)this.reader).getResponseCode() : code;
   }

}
