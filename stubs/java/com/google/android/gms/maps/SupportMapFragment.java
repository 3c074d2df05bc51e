// Stand-in for the Google Maps SDK's SupportMapFragment: an empty view whose GoogleMap is the in-memory stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();
	private GoogleMap mMap;

	public static SupportMapFragment newInstance() {
		return new SupportMapFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final FrameLayout view = new FrameLayout(inflater.getContext());
		mMap = new GoogleMap(view);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		for (OnMapReadyCallback callback : mPendingCallbacks) {
			callback.onMapReady(mMap);
		}
		mPendingCallbacks.clear();
	}

	/**
	 * The callback gets the map once the fragment's view exists, at once if it already does.
	 */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (mMap != null) {
			callback.onMapReady(mMap);
		} else {
			mPendingCallbacks.add(callback);
		}
	}
}
