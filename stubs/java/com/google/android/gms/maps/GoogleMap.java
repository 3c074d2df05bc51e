// Stand-in for the Google Maps SDK's GoogleMap (its renderer needs Play services): markers, camera,
// padding and the camera-change and marker-click listeners in memory; with no renderer, the location
// layer and map taps do nothing.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;

	private final View mView;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> mMarkers = new ArrayList<>();
	private final UiSettings mUiSettings = new UiSettings();
	private final int[] mPadding = new int[4];
	private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
	private int mNextMarkerId;
	private OnCameraChangeListener mOnCameraChangeListener;
	private OnMarkerClickListener mOnMarkerClickListener;

	GoogleMap(View view) {
		mView = view;
	}

	public Marker addMarker(MarkerOptions options) {
		final Marker marker = new Marker("m" + mNextMarkerId++, options.getPosition(), mMarkers);
		mMarkers.add(marker);
		return marker;
	}

	public CameraPosition getCameraPosition() {
		return mCameraPosition;
	}

	/**
	 * Moves the camera at once; the camera-change listener hears of it on the main looper, as after
	 * a real move.
	 */
	public void animateCamera(CameraUpdate update) {
		final CameraPosition old = mCameraPosition;
		mCameraPosition = update.bounds == null
				? new CameraPosition(update.target, clampZoom(update.zoom), old.tilt, old.bearing)
				: fit(update.bounds, update.padding);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mOnCameraChangeListener != null) {
					mOnCameraChangeListener.onCameraChange(mCameraPosition);
				}
			}
		});
	}

	/**
	 * The region the camera shows in the map's view, with the world 256 * 2^zoom px wide.
	 */
	public Projection getProjection() {
		final double world = 256 * Math.pow(2, mCameraPosition.zoom);
		final double halfWidth = width() / 2.0 / world, halfHeight = height() / 2.0 / world;
		final double y = y(mCameraPosition.target.latitude), lng = mCameraPosition.target.longitude;
		final boolean allLongitudes = halfWidth >= 0.5;
		final LatLng southwest = new LatLng(latitude(Math.min(1, y + halfHeight)),
				allLongitudes ? -180 : lng - halfWidth * 360);
		final LatLng northeast = new LatLng(latitude(Math.max(0, y - halfHeight)),
				allLongitudes ? Math.nextDown(180.0) : lng + halfWidth * 360);
		return new Projection(new VisibleRegion(new LatLngBounds(southwest, northeast)));
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setPadding(int left, int top, int right, int bottom) {
		mPadding[0] = left;
		mPadding[1] = top;
		mPadding[2] = right;
		mPadding[3] = bottom;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		mOnCameraChangeListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mOnMarkerClickListener = listener;
	}

	/**
	 * Not in the real SDK (there the user taps the map): the markers now on the map.
	 */
	public List<Marker> getMarkers() {
		return new ArrayList<>(mMarkers);
	}

	/**
	 * Not in the real SDK: a tap on the marker. Unless the listener consumes it, the camera centres
	 * on the marker, as the real map does.
	 */
	public boolean clickMarker(Marker marker) {
		final boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
		if (!consumed) {
			animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), mCameraPosition.zoom));
		}
		return consumed;
	}

	/**
	 * The centre and the largest zoom at which the bounds fit in the view, less the map's and the
	 * given padding.
	 */
	private CameraPosition fit(LatLngBounds bounds, int padding) {
		final double west = bounds.southwest.longitude;
		double east = bounds.northeast.longitude;
		if (east < west) {
			east += 360;
		}
		final double top = y(bounds.northeast.latitude), bottom = y(bounds.southwest.latitude);
		final double width = width() - mPadding[0] - mPadding[2] - 2 * padding;
		final double height = height() - mPadding[1] - mPadding[3] - 2 * padding;
		final double zoom = Math.min(log2(width / (256 * (east - west) / 360)), log2(height / (256 * (bottom - top))));
		return new CameraPosition(new LatLng(latitude((top + bottom) / 2), (west + east) / 2),
				clampZoom((float) zoom), mCameraPosition.tilt, mCameraPosition.bearing);
	}

	private int width() {
		return mView.getWidth() > 0 ? mView.getWidth() : 1080;
	}

	private int height() {
		return mView.getHeight() > 0 ? mView.getHeight() : 1920;
	}

	private static float clampZoom(float zoom) {
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	/**
	 * Mercator: latitude to the world's y, 0 at the top and 1 at the bottom.
	 */
	private static double y(double latitude) {
		return 0.5 - Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2)) / (2 * Math.PI);
	}

	private static double latitude(double y) {
		return Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y) * 2 * Math.PI)) - Math.PI / 2);
	}
}
