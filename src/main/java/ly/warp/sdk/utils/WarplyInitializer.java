package ly.warp.sdk.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import ly.warp.sdk.io.callbacks.WarplyReadyCallback;

/**
 * Runs the SDK's initialisation; with permissions, it first asks once for the location
 * permissions, then tells the ready callback when the device is registered or the time is up.
 */
public class WarplyInitializer {

	public interface WarplyInitCallback {
		void onInit(Context context);
	}

	private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION};
	private static final long CHECK_INTERVAL = 200;
	private static final long INIT_TIME_OUT = 10000;

	private final Context mContext;
	private final WarplyReadyCallback mReadyCallback;
	private final WarplyInitCallback mInitCallback;
	private boolean mPermissionsAsked;

	public WarplyInitializer(Context context, WarplyReadyCallback readyCallback, WarplyInitCallback initCallback) {
		mContext = context;
		mReadyCallback = readyCallback;
		mInitCallback = initCallback;
	}

	public void init() {
		mInitCallback.onInit(mContext);
	}

	/**
	 * Missing permissions are asked for on the first call; a later call that still lacks them
	 * reports onWarplyPermissionsDenied.
	 */
	public void initWithPermissions(Activity activity) {
		for (String permission : PERMISSIONS) {
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				if (!mPermissionsAsked) {
					mPermissionsAsked = true;
					ActivityCompat.requestPermissions(activity, PERMISSIONS, 0);
				} else if (mReadyCallback != null) {
					mReadyCallback.onWarplyPermissionsDenied();
				}
				return;
			}
		}

		init();
		if (mReadyCallback != null) {
			waitForRegistration(SystemClock.uptimeMillis() + INIT_TIME_OUT);
		}
	}

	private void waitForRegistration(final long deadline) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (WarpUtils.isRegisteredWarply(mContext)) {
					mReadyCallback.onWarplyReady();
				} else if (SystemClock.uptimeMillis() >= deadline) {
					mReadyCallback.onWarplyInitTimeOut();
				} else {
					new Handler(Looper.getMainLooper()).postDelayed(this, CHECK_INTERVAL);
				}
			}
		});
	}
}
