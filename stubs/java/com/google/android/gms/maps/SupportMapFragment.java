// Stand-in for Google Play services' SupportMapFragment class, for running the app here.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment that shows a plain coloured area in place of map tiles and hands out its
 * {@link GoogleMap} once its view exists.
 */
public class SupportMapFragment extends Fragment {

	/** Light grey-green, so the map area shows on the screen. */
	private static final int MAP_BACKGROUND = 0xFFDDE8D5;

	private final GoogleMap mMap = new GoogleMap();
	private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
	private boolean mViewReady;

	public SupportMapFragment() {
	}

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	/**
	 * Hands the map to the callback: at once when this fragment's view exists, otherwise as soon
	 * as it does.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mViewReady) {
			callback.onMapReady(mMap);
		} else {
			mPendingCallbacks.add(callback);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A plain coloured layout takes the place of the map view of Play services; nothing is
		// drawn on it.
		FrameLayout view = new FrameLayout(inflater.getContext());
		view.setBackgroundColor(MAP_BACKGROUND);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mViewReady = true;
		List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(mPendingCallbacks);
		mPendingCallbacks.clear();
		for (OnMapReadyCallback callback : callbacks) {
			callback.onMapReady(mMap);
		}
	}

	@Override
	public void onDestroyView() {
		mViewReady = false;
		super.onDestroyView();
	}
}
