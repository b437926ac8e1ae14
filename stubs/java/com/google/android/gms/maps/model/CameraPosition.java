// Stand-in for Google Play services' CameraPosition class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * Where the map camera looks: its centre and zoom level.
 */
public final class CameraPosition {

	public final LatLng target;
	public final float zoom;

	public CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
