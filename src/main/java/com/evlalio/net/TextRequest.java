/*
 * Decodes a fully buffered response body into a String using the request's enc charset name.
 */
package com.evlalio.net;

import com.evlalio.util.ParseException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;

public class TextRequest extends StringRequest<String> {

   // Constructors:

   public TextRequest() {
      super();
   }

   public TextRequest(RemoteCallback<String> callback) {
      super(callback);
   }

   public TextRequest(URL url) {
      super(url, null);
   }

   public TextRequest(URL url, RemoteCallback<String> callback) {
      super(url, callback);
   }


   // Overriding methods:

   @Override
   final protected String processData(ByteArrayOutputStream bytes) {
      try {
         return bytes.toString(enc);
      }
      catch (UnsupportedEncodingException e) {
         // An unknown charset name is rethrown as the unchecked ParseException, with the original
         // exception kept as its cause.
         throw new ParseException(e.getLocalizedMessage(), e);
      }
   }

}
