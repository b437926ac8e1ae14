package base.miscutilities;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the device's last known position once, from GPS or else the network; both values are 0
 * when neither has one or location permission is missing.
 */
public class GPSTracker {

	/**
	 * Read once, in the constructor. A fresh reading needs a new tracker.
	 */
	private double mLatitude;
	private double mLongitude;

	public GPSTracker(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager != null) {
			// GPS comes first, and the network position is used only when GPS has none, even if
			// the network one is newer.
			Location location = getLastKnown(manager, LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = getLastKnown(manager, LocationManager.NETWORK_PROVIDER);
			}
			if (location != null) {
				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
			}
		}
	}

	/**
	 * Null when the provider has no position, doesn't exist, or isn't permitted.
	 */
	private static Location getLastKnown(LocationManager manager, String provider) {
		try {
			return manager.getLastKnownLocation(provider);
		} catch (SecurityException | IllegalArgumentException e) {
			return null;
		}
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
