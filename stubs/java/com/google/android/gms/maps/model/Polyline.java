// Stand-in for Google Play services' Polyline class, for running the app here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, holding its points, width and colour.
 */
public final class Polyline {

	private final List<LatLng> mPoints;
	private final float mWidth;
	private final int mColor;

	/**
	 * Made by the map's addPolyline from the given options.
	 */
	public Polyline(PolylineOptions options) {
		mPoints = new ArrayList<LatLng>(options.mPoints);
		mWidth = options.mWidth;
		mColor = options.mColor;
	}
}
