/*
 * Checked exception for remote failures that also carries an HTTP status, -1 when only a cause is
 * wrapped.
 */
package com.evlalio.net;

/**
 * Failure of a remote request, with the HTTP response code when one was received (-1 otherwise).
 */
public class RemoteException extends Exception {

   private final int responseCode;

   public RemoteException(String message, int responseCode) {
      super(message);
      this.responseCode = responseCode;
   }

   public RemoteException(RemoteException other) {
      // Copies the message and status and keeps the original as the cause.
      super(other.getMessage(), other);
      this.responseCode = other.responseCode;
   }

   public RemoteException(Throwable cause) {
      super(cause);
      this.responseCode = -1;
   }

   public int getResponseCode() {
      return responseCode;
   }

}
