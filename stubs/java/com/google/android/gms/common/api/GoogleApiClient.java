// Stand-in for Google Play services' GoogleApiClient class, for running the app here.
package com.google.android.gms.common.api;

import android.content.Context;

/**
 * A client that keeps its Context and whether it is connected; connecting always succeeds.
 */
public class GoogleApiClient {

	private final Context mContext;
	private boolean mConnected;

	GoogleApiClient(Context context) {
		mContext = context;
	}

	/**
	 * @return the Context the client was built with (the location stand-in reads its
	 *         LocationManager)
	 */
	public Context getContext() {
		return mContext;
	}

	public void connect() {
		// Connects at once, unlike Play services, which connects asynchronously.
		mConnected = true;
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/**
	 * Builds the client.
	 */
	public static class Builder {

		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api api) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(mContext);
		}
	}
}
