// Stand-in for Google Play services' LocationServices class, for running the app here.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * The location service: its {@link Api} and a location provider that reads the last known
 * location from the client's Context's LocationManager.
 */
public final class LocationServices {

	public static final Api API = new Api();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		@Override
		public Location getLastLocation(GoogleApiClient client) {
			if (client == null || client.getContext() == null) {
				return null;
			}
			// Reads the last GPS fix, else the network fix, rather than a fused location; the
			// connection is never checked.
			LocationManager manager = (LocationManager) client.getContext()
					.getSystemService(Context.LOCATION_SERVICE);
			if (manager == null) {
				return null;
			}
			// GPS first, then the network provider.
			Location location = lastKnown(manager, LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
			}
			return location;
		}
	};

	private LocationServices() {
	}

	/**
	 * @return the provider's last known location, or null when it has none, is unknown or the
	 *         location permission is missing
	 */
	private static Location lastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		}
	}
}
