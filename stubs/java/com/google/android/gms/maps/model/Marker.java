// Stand-in for the Google Maps SDK's Marker: a position on one map, with an id unique on that map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

	private final String mId;
	private final List<Marker> mMapMarkers;
	private LatLng mPosition;

	/**
	 * For GoogleMap.addMarker: mapMarkers is the map's list, which already holds this marker.
	 */
	public Marker(String id, LatLng position, List<Marker> mapMarkers) {
		mId = id;
		mPosition = position;
		mMapMarkers = mapMarkers;
	}

	public String getId() {
		return mId;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public void remove() {
		mMapMarkers.remove(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && mId.equals(((Marker) o).mId);
	}

	@Override
	public int hashCode() {
		return mId.hashCode();
	}
}
