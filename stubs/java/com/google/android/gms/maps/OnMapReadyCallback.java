// Stand-in for Google Play services' OnMapReadyCallback interface, for running the app here.
package com.google.android.gms.maps;

/**
 * Told when a map fragment's map can be used.
 */
public interface OnMapReadyCallback {

	void onMapReady(GoogleMap map);
}
