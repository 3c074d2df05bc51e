// Stand-in for the Google Maps SDK's BitmapDescriptor: a marker image, a Bitmap or a drawable resource id.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final Object mImage;

	BitmapDescriptor(Object image) {
		mImage = image;
	}
}
