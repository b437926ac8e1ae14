// Stand-in for Google Play services' GoogleMap class, for running the app here.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

/**
 * A map without tiles: it keeps its camera and tells its camera listener when the camera moves;
 * it draws no markers or lines.
 */
public final class GoogleMap {

	/**
	 * Told each time the camera has moved.
	 */
	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 0);
	private OnCameraChangeListener mCameraChangeListener;

	GoogleMap() {
	}

	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mCameraChangeListener = listener;
	}

	/**
	 * Moves the camera to the update's target and zoom at once, then tells the camera listener.
	 */
	public void animateCamera(CameraUpdate update) {
		// Jumps at once and calls the listener synchronously, where Play services animates over
		// time.
		mCameraPosition = new CameraPosition(update.mTarget, update.mZoom);
		if (mCameraChangeListener != null) {
			mCameraChangeListener.onCameraChange(mCameraPosition);
		}
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	public void clear() {
	}

	public Marker addMarker(MarkerOptions options) {
		return new Marker();
	}

	public Polyline addPolyline(PolylineOptions options) {
		return new Polyline();
	}
}
