// Stand-in for Google Play services' Marker class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * A marker on the map, holding its position, title and icon.
 */
public final class Marker {

	private LatLng mPosition;
	private final String mTitle;
	private final BitmapDescriptor mIcon;

	/**
	 * Made by the map's addMarker from the given options.
	 */
	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mTitle = options.mTitle;
		mIcon = options.mIcon;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}
}
