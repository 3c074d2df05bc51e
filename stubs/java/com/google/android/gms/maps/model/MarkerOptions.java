// Stand-in for the Google Maps SDK's MarkerOptions: the position of a marker to add (no renderer draws its icon).
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng mPosition;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng position) {
		mPosition = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	public LatLng getPosition() {
		return mPosition;
	}
}
