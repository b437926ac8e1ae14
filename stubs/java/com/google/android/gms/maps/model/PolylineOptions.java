// Stand-in for Google Play services' PolylineOptions class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * The points and look of a new line; each setter returns this for chaining.
 */
public final class PolylineOptions {

	public PolylineOptions addAll(Iterable<LatLng> points) {
		// Ignores the points, unlike Play services.
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
