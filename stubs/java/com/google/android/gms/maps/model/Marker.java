// Stand-in for Google Play services' Marker class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * A marker on the map; the stand-in map draws none.
 */
public final class Marker {

	/**
	 * Ignored here, so the marker never moves.
	 */
	public void setPosition(LatLng position) {
	}
}
