package base.miscutilities;

import android.app.Activity;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Asks the directions web API for the route from the origin to the destination through any via
 * points, draws it on the map and reports its length in miles.
 * <p>
 * The one parameter is a String array: origin, destination, then the via points, each either
 * "lat,lon" or a postcode.
 */
public class GetGoogleDirections extends AsyncTask<String[], Void, GetGoogleDirections.Route> {

	/**
	 * Receives the length of the route, as "Your journey is N miles.".
	 */
	public interface GoogleDirectionsMilageCallback {
		void setMilage(String text);
	}

	private static final String DIRECTIONS_HOST = "https://maps.googleapis.com";

	/**
	 * Port of the stand-in server that answers in place of the directions API when the system
	 * property {@code server.host} is set.
	 */
	private static final int STAND_IN_PORT = 8085;

	private static final String DIRECTIONS_PATH = "/maps/api/directions/json";

	/**
	 * Applies to both connecting and reading, in milliseconds, so up to 15 s each.
	 */
	private static final int TIMEOUT = 15000;

	private static final double METRES_PER_MILE = 1609.344;

	private final GoogleMap mMap;

	/**
	 * True: the pickup and the dropoff are also marked on the map, which shows nothing else of
	 * them (the tracking screen); false: the screen marks them itself.
	 */
	private final boolean mMarkEnds;

	private GoogleDirectionsMilageCallback mMilageListener;

	/**
	 * @param activity not needed: the results reach the map and the listener on the UI thread
	 *                 through {@link #onPostExecute(Route)}
	 */
	public GetGoogleDirections(Activity activity, GoogleMap map, boolean markEnds) {
		mMap = map;
		mMarkEnds = markEnds;
	}

	public void setMilageListener(GoogleDirectionsMilageCallback listener) {
		mMilageListener = listener;
	}

	/**
	 * What a successful reply gives: the length, the line to draw and the two ends.
	 */
	static final class Route {
		double metres;
		List<LatLng> points;
		LatLng start;
		LatLng end;
	}

	@Override
	protected Route doInBackground(String[]... params) {
		try {
			// Only the first array is used, and it must hold at least an origin and a destination.
			return parse(fetch(buildUrl(params[0])));
		} catch (IOException | JSONException e) {
			// Any failure ends in null, which onPostExecute ignores, so neither the map nor the
			// listener hears of it.
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Route route) {
		if (route == null) {
			return;
		}
		if (mMap != null) {
			// With an empty line, nothing is drawn and the camera stays put, but the mileage is
			// still reported.
			if (!route.points.isEmpty()) {
				mMap.addPolyline(new PolylineOptions().addAll(route.points).width(8).color(Color.BLUE));
			}
			if (mMarkEnds) {
				mMap.addMarker(new MarkerOptions().position(route.start).title("Pickup"));
				mMap.addMarker(new MarkerOptions().position(route.end).title("Dropoff"));
			}
			if (!route.points.isEmpty()) {
				mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(route.points.get(0), 12));
			}
		}
		if (mMilageListener != null) {
			// Locale.US keeps a dot as the decimal mark. For example, 16093.44 m gives "Your
			// journey is 10.0 miles.".
			mMilageListener.setMilage(String.format(Locale.US, "Your journey is %.1f miles.",
					route.metres / METRES_PER_MILE));
		}
	}

	private static URL buildUrl(String[] points) throws IOException {
		String serverHost = System.getProperty("server.host");
		String base = serverHost == null ? DIRECTIONS_HOST : "http://" + serverHost + ":" + STAND_IN_PORT;
		StringBuilder url = new StringBuilder(base).append(DIRECTIONS_PATH)
				.append("?origin=").append(encode(points[0]))
				.append("&destination=").append(encode(points[1]));
		// Each point is encoded on its own and joined with "%7C", the encoded "|", so the
		// separator isn't encoded twice. For example, points a, b, c, d give "&waypoints=c%7Cd".
		if (points.length > 2) {
			url.append("&waypoints=");
			for (int i = 2; i < points.length; i++) {
				if (i > 2) {
					url.append("%7C");
				}
				url.append(encode(points[i]));
			}
		}
		return new URL(url.toString());
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value, "UTF-8");
	}

	private static String fetch(URL url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			int status = connection.getResponseCode();
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + status + " from " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int read;
				while ((read = in.read(buffer)) != -1) {
					body.write(buffer, 0, read);
				}
				// The whole body is collected before decoding, so a UTF-8 character split across
				// two reads still decodes correctly.
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Null unless the reply's status is OK.
	 */
	private static Route parse(String json) throws JSONException {
		JSONObject reply = new JSONObject(json);
		if (!"OK".equals(reply.optString("status"))) {
			return null;
		}
		// Only the first route is used. An empty routes or legs array throws JSONException, which
		// doInBackground turns into null.
		JSONObject firstRoute = reply.getJSONArray("routes").getJSONObject(0);
		JSONArray legs = firstRoute.getJSONArray("legs");
		Route route = new Route();
		for (int i = 0; i < legs.length(); i++) {
			// The route's length is the sum over all legs. There is one leg more than there are
			// via points.
			route.metres += legs.getJSONObject(i).getJSONObject("distance").getDouble("value");
		}
		route.start = toLatLng(legs.getJSONObject(0).getJSONObject("start_location"));
		route.end = toLatLng(legs.getJSONObject(legs.length() - 1).getJSONObject("end_location"));
		route.points = decodePolyline(firstRoute.getJSONObject("overview_polyline").getString("points"));
		return route;
	}

	private static LatLng toLatLng(JSONObject location) throws JSONException {
		return new LatLng(location.getDouble("lat"), location.getDouble("lng"));
	}

	/**
	 * Decodes an encoded polyline: each coordinate is the difference from the previous one in
	 * 1e-5 degrees, zig-zag signed and written as 5-bit chunks plus 63.
	 */
	private static List<LatLng> decodePolyline(String encoded) throws JSONException {
		List<LatLng> points = new ArrayList<>();
		int[] index = { 0 };
		int lat = 0;
		int lng = 0;
		// Each point is two values, latitude then longitude, each a running total of the
		// differences.
		while (index[0] < encoded.length()) {
			lat += nextValue(encoded, index);
			lng += nextValue(encoded, index);
			// For example, a running total of 3850000 gives 38.5 degrees.
			points.add(new LatLng(lat / 1e5, lng / 1e5));
		}
		return points;
	}

	private static int nextValue(String encoded, int[] index) throws JSONException {
		int result = 0;
		int shift = 0;
		int chunk;
		do {
			// A string that ends mid-value throws JSONException here, which doInBackground
			// catches, instead of an index error, which it does not.
			if (index[0] >= encoded.length()) {
				throw new JSONException("Truncated polyline");
			}
			// The low 5 bits are data, and 0x20 marks that another chunk follows.
			chunk = encoded.charAt(index[0]++) - 63;
			result |= (chunk & 0x1f) << shift;
			shift += 5;
		} while (chunk >= 0x20);
		// An odd result is negative. For example, 2 gives 1, and 3 gives -2.
		return (result & 1) != 0 ? ~(result >> 1) : result >> 1;
	}
}
