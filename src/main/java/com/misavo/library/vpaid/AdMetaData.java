/*
 * Turns an adapter id string into an AdapterType constant; an unknown id is logged and leaves
 * adapter null.
 */
package com.misavo.library.vpaid;

import com.misavo.library.adapter.AdapterType;
import com.misavo.library.logging.Logger;

public class AdMetaData {
	
	private AdapterType adapter;
	
	public AdMetaData(String adapterId) {
		
		try {
			// valueOf throws for a name with no matching constant and for null; the catch on
			// Exception covers both.
			adapter = AdapterType.valueOf(adapterId);
		}
		
		catch (Exception ex) {
			Logger.error("Unknown adapter id=" + adapterId + " passed to AdMetaData");
		}
		
	}
}
