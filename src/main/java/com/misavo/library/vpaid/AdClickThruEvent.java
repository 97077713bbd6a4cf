/*
 * VPAID "AdClickThru" event that carries the click-through URL and whether the player handles
 * opening it; both values are fixed at construction, and toString adds them for logging.
 */
package com.misavo.library.vpaid;

public class AdClickThruEvent extends VpaidEvent {

	private final boolean playerHandles;
	private final String url;
	
	public AdClickThruEvent(boolean playerHandles, String url) {
		super("AdClickThru");
		this.playerHandles = playerHandles;
		this.url = url;
	}

	public final boolean isPlayerHandles() {
		return playerHandles;
	}

	public final String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return "VPAID Event=" + this.type + " playerHandles=" + playerHandles + " url=" + url;
	}
	
}
