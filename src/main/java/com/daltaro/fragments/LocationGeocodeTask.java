package com.daltaro.fragments;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.View;

import com.creator.machinima.R;
import com.daltaro.imaging.DebugLog;
import com.evlalio.android.Kit;
import com.evlalio.android.Resource;
import com.evlalio.android.util.AbstractTask;
import com.evlalio.util.Utils;

import java.io.IOException;

/**
 * Reverse geocodes a location and fills the location field of the profile form.
 */
public class LocationGeocodeTask extends AbstractTask {
	
	/**
	 * The fragment is held for the task's whole lifetime and used in onPostExecute only while it
	 * is still added.
	 */
	final CreateProfileFragment profileFragment;
	
    public LocationGeocodeTask(CreateProfileFragment fragment) {
	    this.profileFragment = fragment;
    }


	protected Address reverseGeocode(Location... params) {
		Location loc = params[0];
		Address obj = null;
		Geocoder geocoder = new Geocoder(Kit.getAppContext());
		try {
			DebugLog.debug("ExampleApp", "GPS geocoding location...");
			// Only the first result of the single requested match is used; null if there is none
			// or an IOException occurs.
			obj = Utils.first(geocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1), null);
		} catch (IOException e) {
			DebugLog.error(Kit.TAG, e.getLocalizedMessage(), e);
		}
		return obj;
	}

	/**
	 * Sublocality falls back to the sub-admin area and locality to the admin area. If both are
	 * missing the default is returned; if only one exists it is returned alone; otherwise both are
	 * joined in the city_state format.
	 */
	public String formatLocation(Address addr, String defaultLocation) {
		String area = addr.getSubLocality();
		if (area == null)
			area = addr.getSubAdminArea();
		String city = addr.getLocality();
		if (city == null)
			city = addr.getAdminArea();
		
		if ((area == null) && (city == null))
			return defaultLocation;
		if (area == null)
			return city;
		if (city == null)
			return area;
		
		return Resource.getString(R.string.city_state_location, area, city);
	}


	/**
	 * @see com.evlalio.android.util.AbstractTask#doTask(java.lang.Object[])
	 */
	@Override
	protected Object doTask(Object... params) {
		return reverseGeocode((Location) params[0]);
	}

	/**
	 * @see com.evlalio.android.util.AbstractTask#onPostExecute(java.lang.Object)
	 */
	@Override
	protected void onPostExecute(Object taskResult) {
		showLocation((Address) taskResult);
	}

	protected void showLocation(Address addr) {
		if (!profileFragment.isAdded())
			return;
		if (addr != null) {
			String loc;
			// The admin area is appended only after a locality, so a result like "Area, City" can
			// become "Area, City, State"; without one formatLocation already ends with it.
			if (addr.getAdminArea() != null && addr.getLocality() != null)
	            loc = String.format(profileFragment.getResources().getString(R.string.city_state_location),formatLocation(addr, ""), addr.getAdminArea());
			else
	            loc = formatLocation(addr, "");
			profileFragment.locationField.setText(loc);
		
			// After the text is set, the clear button is hidden so the GPS icon shows again.
			profileFragment.setClearButtonVisible(profileFragment.locationField, false);
		}
		// The loading panel is hidden even when geocoding found no address.
		profileFragment.loadingPanel.setVisibility(View.GONE);
	}
	
	
}
