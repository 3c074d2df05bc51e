/*
 * Drives a single static LocationListener. Each call to regulateLocationWithNewSettings first
 * removes it from the system LocationManager and then, if the mode and permission allow, registers
 * it again for the given provider, so at most one set of updates runs. Every fix the listener
 * receives becomes a JSON object posted as "location" microapp data. The default start uses the
 * passive provider with at least 60 s or 100 m between updates.
 */
package ly.warp.sdk.utils.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reports the device's location to the server: updates from the platform provider of the chosen
 * mode, each fix queued as location data.
 */
public class WarplyLocationManager {

	private static final long DEFAULT_MIN_TIME = 60000;
	private static final float DEFAULT_MIN_DISTANCE = 100;

	/**
	 * Kept static so that removeUpdates in a later call finds the same listener object an earlier
	 * call registered.
	 */
	private static final LocationListener sListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			JSONObject fix = new JSONObject();
			try {
				fix.put("lat", location.getLatitude());
				fix.put("lon", location.getLongitude());
				fix.put("accuracy", location.getAccuracy());
				fix.put("provider", location.getProvider());
				// The fix's time as Location.getTime gives it, in milliseconds since the epoch in
				// UTC.
				fix.put("time", location.getTime());
			} catch (JSONException e) {
				WarpUtils.warn("[WARP Trace] Failed creating the location", e);
				return;
			}
			Warply.postMicroappData("location", fix);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public static void startDefaultReportingLocation(Context context) {
		regulateLocationWithNewSettings(context, WarpConstants.LocationModes.PASSIVE.getJsonKey(), DEFAULT_MIN_TIME, DEFAULT_MIN_DISTANCE);
	}

	/**
	 * Replaces the running updates with those of the mode's provider; OFF, or no location
	 * permission, leaves none running.
	 */
	public static void regulateLocationWithNewSettings(Context context, String mode, long minTime, float minDistance) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		locationManager.removeUpdates(sListener);
		// mode is a provider name such as "gps"; "off" only stops updates. Only the fine location
		// permission is checked, so having coarse alone also returns here.
		if (WarpConstants.LocationModes.OFF.getJsonKey().equals(mode)
			|| ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		// Callbacks are delivered on the main looper, so the calling thread needs no looper of its
		// own.
		locationManager.requestLocationUpdates(mode, minTime, minDistance, sListener, Looper.getMainLooper());
	}
}
