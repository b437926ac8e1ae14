// Stand-in for Google Play services' PolylineOptions class, for running the app here.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The points and look of a new line; each setter returns this for chaining.
 */
public final class PolylineOptions {

	final List<LatLng> mPoints = new ArrayList<LatLng>();
	float mWidth = 10f;
	int mColor = 0xff000000;

	public PolylineOptions add(LatLng point) {
		mPoints.add(point);
		return this;
	}

	public PolylineOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			mPoints.add(point);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		mWidth = width;
		return this;
	}

	public PolylineOptions color(int color) {
		mColor = color;
		return this;
	}
}
