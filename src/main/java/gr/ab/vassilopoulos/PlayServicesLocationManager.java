/*
 * Keeps one process-wide location helper bound to the current activity, combining the Play
 * services fused provider with the platform LocationManager. Callers obtain it through getInstance
 * and call connect, which seeds a fix from the platform's last known location and starts the fused
 * client; onConnected then subscribes to updates. Each fix lands in onLocationChanged, which
 * stores it and passes it to the external listener, a one-shot coordinates callback and any map
 * LocationSource listener. Missing permission, disabled providers and Play services failures
 * become a permission request or dialogs on the bound activity. disconnect stops updates and
 * forgets the stored fix.
 */
package gr.ab.vassilopoulos;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

public class PlayServicesLocationManager implements
		LocationListener,
		GoogleApiClient.OnConnectionFailedListener,
		GoogleApiClient.ConnectionCallbacks {

	/**
	 * Receives one fix only; onLocationChanged drops it after the first call.
	 */
	public interface GetCurrentCoordinatesCallback {
		void onCurrentCoordinatesReceived(LatLng currentCoordinates);
	}

	/**
	 * Wraps a dialog built elsewhere, such as a Play services error dialog, so that the fragment
	 * manager shows it. setDialog must be called before show, and the user can't cancel it.
	 */
	public static class GoogleServicesErrorDialogFragment extends DialogFragment {

		private Dialog mDialog = null;

		public GoogleServicesErrorDialogFragment() {
			setCancelable(false);
		}

		public void setDialog(Dialog dialog) {
			mDialog = dialog;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// One recreated by the system has lost its dialog, so it shows nothing and goes.
			if (mDialog == null) {
				setShowsDialog(false);
				dismissAllowingStateLoss();
			}
			return mDialog;
		}
	}

	/**
	 * The single shared instance outlives activities, so each getInstance call re-points
	 * mActivity.
	 */
	private static PlayServicesLocationManager mInstance;
	private FragmentActivity mActivity;

	public static final int GS_CONNECTION_FAILURE_RESOLUTION_REQUEST = 1678;
	/**
	 * Limits the permission prompt to one per bound activity; getInstance clears it when the
	 * activity changes.
	 */
	private boolean mPermissionWasRequested = false;

	/**
	 * Asks for high-accuracy updates about every 5 s, never more often than every 3 s, and only
	 * after the device has moved at least 15 m.
	 */
	private static final LocationRequest LOCATION_REQUEST = LocationRequest
			.create()
			.setInterval(5000)
			.setFastestInterval(3000)
			.setSmallestDisplacement(15)
			.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

	private GoogleApiClient mGoogleApiClient;

	private AlertDialog mEnableLocationServicesDialog;

	private LocationListener mExternalLocationListener;
	private LocationManager mLocationManager;
	/**
	 * The latest known fix: connect seeds it from the platform, onConnected and onLocationChanged
	 * replace it, and disconnect clears it.
	 */
	private Location mCurrentLocation;
	/**
	 * Holds at most one pending request; a second getCurrentCoordinatesAsync call made before a
	 * fix replaces the first.
	 */
	private GetCurrentCoordinatesCallback mCurrentCoordinatesCallback;
	/**
	 * The map sets this through the LocationSource from getGoogleMapLocationSource; every location
	 * pushed out reaches it through updateGoogleMapLocation.
	 */
	private LocationSource.OnLocationChangedListener mGoogleMapLocationSourceListener;

	/**
	 * Only builds the client; nothing connects until connect is called.
	 */
	private PlayServicesLocationManager(FragmentActivity activity) {
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		mLocationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		mActivity = activity;
	}

	/**
	 * Later calls rebind to the given activity. A different activity (compared by hashCode) resets
	 * the request flag, so the new screen may ask for permission once, and drops the location
	 * prompt built on the old one's window.
	 */
	public static synchronized PlayServicesLocationManager getInstance(FragmentActivity activity) {
		if (mInstance == null) {
			mInstance = new PlayServicesLocationManager(activity);
		} else {
			if (mInstance.mActivity == null || mInstance.mActivity.hashCode() != activity.hashCode()) {
				mInstance.mPermissionWasRequested = false;
				mInstance.mEnableLocationServicesDialog = null;
			}
			mInstance.mActivity = activity;
		}
		return mInstance;
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// A resolvable failure launches the Play services resolution, which reports back to the
		// activity with request code 1678. Any other failure, or a resolution that can't start,
		// shows the standard error dialog.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(mActivity,
						GS_CONNECTION_FAILURE_RESOLUTION_REQUEST);
			} catch (IntentSender.SendIntentException e) {
				showGoogleServicesErrorDialog(mActivity,
						GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity,
								GS_CONNECTION_FAILURE_RESOLUTION_REQUEST));
			}
		} else {
			showGoogleServicesErrorDialog(mActivity,
					GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), mActivity,
							GS_CONNECTION_FAILURE_RESOLUTION_REQUEST));
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Runs after the client connects. It subscribes this object to fused updates, then takes
		// the fused last location, replacing the value connect seeded, and forwards it to the map
		// if non-null. Without permission these calls throw SecurityException, and the permission
		// is requested instead.
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, LOCATION_REQUEST, this);
			mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
			updateGoogleMapLocation(mCurrentLocation);
		} catch (SecurityException ex) {
			checkPermission();
		}
	}

	@Override
	public void onConnectionSuspended(int reason) {
		// Reconnects unless a connection is already under way, so repeated suspensions don't stack
		// connect calls.
		if (!mGoogleApiClient.isConnecting()) {
			mGoogleApiClient.connect();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Null fixes are ignored and the previous one is kept.
		if (location != null) {
			mCurrentLocation = location;
			if (mExternalLocationListener != null) {
				mExternalLocationListener.onLocationChanged(mCurrentLocation);
			}
			if (mCurrentCoordinatesCallback != null) {
				mCurrentCoordinatesCallback.onCurrentCoordinatesReceived(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
				// Cleared after use, so the callback fires once, on the first fix after it was
				// registered.
				mCurrentCoordinatesCallback = null;
			}
			updateGoogleMapLocation(mCurrentLocation);
		}
	}

	/**
	 * Tries the network, then GPS, then passive providers and returns the first cached fix, or
	 * null if none has one; it doesn't start any provider. It throws SecurityException when
	 * location permission is missing.
	 */
	private Location getNativeLastKnownLocation() throws SecurityException {
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
		}
		return location;
	}

	private void updateGoogleMapLocation(Location location) {
		if (location != null && mGoogleMapLocationSourceListener != null) {
			mGoogleMapLocationSourceListener.onLocationChanged(location);
		}
	}

	/**
	 * True when either the network or the GPS provider is on. A provider whose check throws counts
	 * as off, and the passive provider isn't considered.
	 */
	private boolean isLocationServicesEnabled() {
		boolean isLocationServicesEnabled = false;
		try {
			isLocationServicesEnabled |= mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception e) {
		}

		try {
			isLocationServicesEnabled |= mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ;
		} catch (Exception e) {
		}
		return isLocationServicesEnabled;
	}

	/**
	 * Does nothing for a null dialog. An earlier error fragment under the same tag is dismissed
	 * first, so only one shows. Exceptions while showing are swallowed, and then no dialog
	 * appears.
	 */
	private static void showGoogleServicesErrorDialog(FragmentActivity activity, Dialog dialog) {
		if (dialog != null) {
			final String STR_DIALOG_TAG = "GoogleServicesErrorDialogFragment";
			GoogleServicesErrorDialogFragment errorFragment = (GoogleServicesErrorDialogFragment) activity.getSupportFragmentManager()
					.findFragmentByTag(STR_DIALOG_TAG);
			try {
				if (errorFragment != null) {
					errorFragment.dismissAllowingStateLoss();
				}
				errorFragment = new GoogleServicesErrorDialogFragment();
				errorFragment.setDialog(dialog);
				errorFragment.show(activity.getSupportFragmentManager(), STR_DIALOG_TAG);
			} catch (Exception e) {
			}
		}
	}

	private void showEnableLocationDialog() {
		// The dialog is built once per activity and reused, and it is shown again only if it is
		// not already visible.
		if (mEnableLocationServicesDialog == null) {
			mEnableLocationServicesDialog = new AlertDialog.Builder(mActivity, R.style.AlertDialogStyle)
					.setCancelable(false)
					.setMessage(R.string.dlg_msg_enable_location_services)
					.setPositiveButton(R.string.dlg_btn_open_location_settings, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
							mActivity.startActivity(intent);
						}
					})
					.setNegativeButton(R.string.dlg_btn_close, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.create();
		}
		if (!mEnableLocationServicesDialog.isShowing()) {
			mEnableLocationServicesDialog.show();
		}
	}

	/**
	 * Location counts as granted if either fine or coarse permission is held. Otherwise it asks
	 * for both, at most once per bound activity, and returns false.
	 */
	private boolean checkPermission() {
		boolean lacksLocationPermission = (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(mActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
				PackageManager.PERMISSION_GRANTED);
		if (lacksLocationPermission) {
			if (!mPermissionWasRequested) {
				mPermissionWasRequested = true;
				ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
						197);
			}
			return false;
		}
		return true;
	}

	public void connect() {
		connect(null);
	}

	/**
	 * When both the network and GPS providers are off, only the enable-location prompt is shown:
	 * the client isn't connected and the listener isn't stored. The platform lookup runs first, so
	 * a missing permission throws before connecting and leads to checkPermission, again without
	 * storing the listener.
	 */
	public void connect(LocationListener listener) {
		if (!isLocationServicesEnabled()) {
			showEnableLocationDialog();
			return;
		}
		try {
			mCurrentLocation = getNativeLastKnownLocation();
			mGoogleApiClient.connect();
			mExternalLocationListener = listener;
			updateGoogleMapLocation(mCurrentLocation);
		} catch (SecurityException ex) {
			checkPermission();
		}
	}

	/**
	 * Stops fused updates and forgets the stored fix, so getCurrentCoordinatesAsync waits for a
	 * fresh one. The map listener and any pending coordinates callback stay set.
	 */
	public void disconnect() {
		mGoogleApiClient.disconnect();
		mExternalLocationListener = null;
		mCurrentLocation = null;
	}

	/**
	 * Prefers the stored fix, then the platform's last known one, then the given default, and
	 * pushes whichever is used to the map. The platform lookup runs first, so a SecurityException
	 * sends even a call that has a stored fix to the default. Example: with no fix anywhere and a
	 * default of (10.0, 20.0), the map receives a passive-provider Location at 10.0, 20.0, and the
	 * same LatLng object is returned.
	 */
	public LatLng getCurrentCoordinates(LatLng defaultValueCoordinates) {
		try {
			Location nativeLocation = getNativeLastKnownLocation();
			if (mCurrentLocation != null) {
				updateGoogleMapLocation(mCurrentLocation);
				return new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
			} else if (nativeLocation != null) {
				updateGoogleMapLocation(nativeLocation);
				return new LatLng(nativeLocation.getLatitude(), nativeLocation.getLongitude());
			}
		} catch (SecurityException ex) {
			checkPermission();
		}
		Location location = new Location(LocationManager.PASSIVE_PROVIDER);
		location.setLatitude(defaultValueCoordinates.latitude);
		location.setLongitude(defaultValueCoordinates.longitude);
		updateGoogleMapLocation(location);
		return defaultValueCoordinates;
	}

	/**
	 * Answers at once from the stored fix. Otherwise the callback waits in
	 * mCurrentCoordinatesCallback until onLocationChanged delivers a fix, which happens only while
	 * fused updates are running after connect.
	 */
	public void getCurrentCoordinatesAsync(GetCurrentCoordinatesCallback callback) {
		if (mCurrentLocation != null) {
			callback.onCurrentCoordinatesReceived(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
			updateGoogleMapLocation(mCurrentLocation);
		} else {
			mCurrentCoordinatesCallback = callback;
		}
	}

	/**
	 * Returns true only for SUCCESS. Otherwise it shows the Play services error dialog, if one is
	 * returned, using request code 0, and returns false.
	 */
	public static boolean isGoogleServicesAvailable(FragmentActivity activity) {
		int googlePlayServicesAvailability = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		if (googlePlayServicesAvailability == ConnectionResult.SUCCESS) {
			return true;
		} else {
			showGoogleServicesErrorDialog(activity, GooglePlayServicesUtil.getErrorDialog(googlePlayServicesAvailability, activity, 0));
			return false;
		}
	}

	/**
	 * Each call makes a new LocationSource, but all of them share one listener field, so the
	 * latest activate wins and any deactivate clears it for all.
	 */
	public LocationSource getGoogleMapLocationSource() {
		return new LocationSource() {

			@Override
			public void activate(OnLocationChangedListener listener) {
				mGoogleMapLocationSourceListener = listener;
			}

			@Override
			public void deactivate() {
				mGoogleMapLocationSourceListener = null;
			}
		};
	}
}
