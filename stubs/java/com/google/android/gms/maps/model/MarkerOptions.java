// Stand-in for Google Play services' MarkerOptions class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * What a new marker should look like; each setter returns this for chaining.
 */
public final class MarkerOptions {

	public MarkerOptions position(LatLng position) {
		// Ignores the position, unlike Play services.
		return this;
	}

	public MarkerOptions title(String title) {
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}
}
