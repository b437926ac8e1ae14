// Stand-in for Google Play services' MarkerOptions class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * What a new marker should look like; each setter returns this for chaining.
 */
public final class MarkerOptions {

	LatLng mPosition;
	String mTitle;
	BitmapDescriptor mIcon;

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions title(String title) {
		mTitle = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		mIcon = icon;
		return this;
	}
}
