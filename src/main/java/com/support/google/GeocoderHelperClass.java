package com.support.google;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.List;

/**
 * Looks up the address at a latitude and longitude off the UI thread.
 */
public class GeocoderHelperClass extends AsyncTask<Double, Void, List<Address>> {

	/**
	 * Receives the addresses found; it is called only when there is at least one.
	 */
	public interface SetResult {
		void onGetResult(List<Address> list);
	}

	/**
	 * The context is kept until the task ends.
	 */
	private final Context mContext;
	private SetResult mResult;

	public GeocoderHelperClass(Context context) {
		mContext = context;
	}

	public GeocoderHelperClass setResultInterface(SetResult result) {
		mResult = result;
		return this;
	}

	/**
	 * @param params latitude, then longitude
	 */
	@Override
	protected List<Address> doInBackground(Double... params) {
		try {
			// Asks for at most one address and ignores any parameters after the second. A latitude
			// outside -90..90 or a longitude outside -180..180 throws IllegalArgumentException,
			// which is caught and gives null.
			return new Geocoder(mContext).getFromLocation(params[0], params[1], 1);
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(List<Address> list) {
		// When there is no address, the lookup failed or no listener is set, nothing is called.
		if (list != null && !list.isEmpty() && mResult != null) {
			mResult.onGetResult(list);
		}
	}
}
