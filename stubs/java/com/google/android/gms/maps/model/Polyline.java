// Stand-in for Google Play services' Polyline class, for running the app here.
package com.google.android.gms.maps.model;

/**
 * A line on the map; the stand-in map draws none.
 */
public final class Polyline {
}
