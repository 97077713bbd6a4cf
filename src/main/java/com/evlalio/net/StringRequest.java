/*
 * Text request: both byte forms are decoded with the charset named in enc and handed to
 * processRaw, whose string is then parsed when a parser is set.
 */
package com.evlalio.net;

import com.evlalio.util.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

/**
 * A request whose response body is decoded as text (charset {@link #enc}) and parsed.
 */
public class StringRequest<T> extends ParsedRequest<T, String> {

   protected String enc = "UTF-8";

   // Constructors:

   public StringRequest() {
      super();
   }

   public StringRequest(RemoteCallback<T> callback) {
      super(callback);
   }

   public StringRequest(URL url, RemoteCallback<T> callback) {
      super(url, callback);
   }


   // Overriding methods:

   @Override
   protected T processData(String data) {
      // Without a parser the result is null, while getRaw still returns the text.
      return parser == null ? null : parser.parse(data);
   }

   @Override
   protected T processData(byte[] bytes) {
      try {
         return processRaw(bytes == null ? null : new String(bytes, enc));
      }
      catch (UnsupportedEncodingException e) {
         // An unknown charset name surfaces as a ParseException carrying the original exception.
         throw new ParseException(e.getLocalizedMessage(), e);
      }
   }

   @Override
   protected T processData(ByteArrayOutputStream bytes) {
      try {
         return processRaw(bytes == null ? null : bytes.toString(enc));
      }
      catch (UnsupportedEncodingException e) {
         throw new ParseException(e.getLocalizedMessage(), e);
      }
   }

}
