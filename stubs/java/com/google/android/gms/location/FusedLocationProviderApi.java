// Stand-in for Google Play services' FusedLocationProviderApi interface, for running the app here.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Gives the device's location.
 */
public interface FusedLocationProviderApi {

	/**
	 * @return the last known location, or null when there is none
	 */
	Location getLastLocation(GoogleApiClient client);
}
