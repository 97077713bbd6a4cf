/*
 * Base VPAID event holding a type string, optional metadata and a data object that EventDispatcher
 * sets to its owner at dispatch.
 */
package com.misavo.library.vpaid;

public class VpaidEvent {

	protected String type;

	protected AdMetaData metaData;

	private Object data;

	public VpaidEvent(String eventType) {
		this(eventType, null);
	}

	public VpaidEvent(String eventType, AdMetaData metaData) {
		this.type = eventType;
		this.metaData = metaData;
	}

	public void setData(Object obj) {
		this.data = obj;
	}

	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "VPAID Event=" + type;
	}

}
