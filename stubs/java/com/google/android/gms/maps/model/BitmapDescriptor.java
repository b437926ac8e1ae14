// Stand-in for Google Play services' BitmapDescriptor class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * A marker image, kept as the drawable resource it came from.
 */
public final class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
