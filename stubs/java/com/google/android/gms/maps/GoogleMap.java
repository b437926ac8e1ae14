// Stand-in for Google Play services' GoogleMap class, for running the app here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * A map without tiles: it keeps its camera, markers and lines, and tells its camera listener when
 * the camera moves.
 */
public final class GoogleMap {

	/**
	 * Told each time the camera has moved.
	 */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private final List<Polyline> mPolylines = new ArrayList<Polyline>();
	private OnCameraChangeListener mCameraChangeListener;
	private boolean mBuildingsEnabled = true;
	private boolean mMyLocationEnabled;

	GoogleMap() {
	}

	public void setBuildingsEnabled(boolean enabled) {
		mBuildingsEnabled = enabled;
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/**
	 * Moves the camera to the update's target and zoom at once, then tells the camera listener.
	 */
	public void animateCamera(CameraUpdate update) {
		mCameraPosition = new CameraPosition(update.mTarget, update.mZoom);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * Removes every marker and line.
	 */
	public void clear() {
		mMarkers.clear();
		mPolylines.clear();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		mPolylines.add(polyline);
		return polyline;
	}
}
