// Stand-in for the Google Maps SDK's LatLngBounds: a lat/lng rectangle, which may cross the 180th meridian.
package com.google.android.gms.maps.model;

public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	/**
	 * Unlike the Maps SDK, which throws IllegalArgumentException when southwest lies north of
	 * northeast, this stub takes the corners without checking their latitudes.
	 */
	public LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(southwest.longitude, northeast.longitude, point.longitude);
	}

	private static boolean containsLongitude(double west, double east, double longitude) {
		return west <= east ? west <= longitude && longitude <= east : west <= longitude || longitude <= east;
	}

	public static final class Builder {

		private double mSouth = Double.POSITIVE_INFINITY;
		private double mNorth = Double.NEGATIVE_INFINITY;
		private double mWest = Double.NaN;
		private double mEast = Double.NaN;

		public Builder include(LatLng point) {
			mSouth = Math.min(mSouth, point.latitude);
			mNorth = Math.max(mNorth, point.latitude);
			if (Double.isNaN(mWest)) {
				mWest = point.longitude;
				mEast = point.longitude;
			} else if (!containsLongitude(mWest, mEast, point.longitude)) {
				// Widen towards the side that needs the smaller step.
				if ((mWest - point.longitude + 360) % 360 < (point.longitude - mEast + 360) % 360) {
					mWest = point.longitude;
				} else {
					mEast = point.longitude;
				}
			}
			return this;
		}

		public LatLngBounds build() {
			if (Double.isNaN(mWest)) {
				throw new IllegalStateException("no included points");
			}
			return new LatLngBounds(new LatLng(mSouth, mWest), new LatLng(mNorth, mEast));
		}
	}
}
