/*
 * VPAID "AdError" event that carries a numeric error code and a message, fixed at construction;
 * toString prints the code as "id" for logging.
 */
package com.misavo.library.vpaid;

public class AdErrorEvent extends VpaidEvent {
	
	private final int errorCode;
	private final String message;
	
	public AdErrorEvent(int errorCode, String message) {
		super("AdError");
		this.errorCode = errorCode;
		this.message = message;
	}
	
	public final int getErrorCode() {
		return errorCode;
	}
	
	public final String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		return "VPAID Event=" + this.type + " id=" + errorCode + " message=" + message;
	}
	
}
