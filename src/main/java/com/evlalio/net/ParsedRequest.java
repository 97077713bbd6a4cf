/*
 * Adds a raw-data stage between reading and converting: subclasses decode the body into R and pass
 * it to processRaw, which stores it and then calls processData unless executeRaw is running.
 */
package com.evlalio.net;

import com.evlalio.util.DataParser;
import com.evlalio.util.ParserFactory;

import java.net.URL;

/**
 * A request whose response arrives as raw data of type R and is converted to T, usually by a
 * {@link DataParser}.
 */
public abstract class ParsedRequest<T, R> extends RemoteRequest<T> {

   protected DataParser<T, R> parser;

   private R raw;
   /**
    * Set only while executeRaw runs; processRaw then skips the conversion.
    */
   private boolean rawOnly;

   // Constructors:

   public ParsedRequest() {
      super();
   }

   public ParsedRequest(RemoteCallback<T> callback) {
      super(callback);
   }

   public ParsedRequest(URL url, RemoteCallback<T> callback) {
      super(url, callback);
   }


   // Abstract methods:

   protected abstract T processData(R data);


   // Public methods:

   public void setParser(ParserFactory factory, Class<?> clazz) {
      parser = factory.getDataParser(clazz);
   }

   /**
    * The unparsed data of the last response.
    */
   public R getRaw() {
      return raw;
   }

   /**
    * Runs the request and returns the unparsed response data.
    */
   public R executeRaw() throws RemoteException {
      rawOnly = true;
      try {
         execute();
         return raw;
      }
      finally {
         // Cleared even when execute throws, so later execute calls convert again.
         rawOnly = false;
      }
   }


   // Helpers:

   /**
    * Keeps the raw data and converts it, unless only the raw data was asked for.
    */
   T processRaw(R data) {
      raw = data;
      // The raw value is kept in every case, so getRaw also works after a normal execute.
      return rawOnly ? null : processData(data);
   }

}
