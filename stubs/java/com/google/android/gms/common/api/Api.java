// Stand-in for Google Play services' Api class, for running the app here.
package com.google.android.gms.common.api;

/**
 * Names a service that a {@link GoogleApiClient} can be built with.
 */
public final class Api {
}
