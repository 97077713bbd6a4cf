/*
 * Unchecked exception for a failed data conversion that keeps the underlying cause.
 */
package com.evlalio.util;

/**
 * Unchecked failure to convert data, keeping the cause.
 */
public class ParseException extends RuntimeException {

   public ParseException(String message, Throwable cause) {
      super(message, cause);
   }

}
