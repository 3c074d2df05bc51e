/*
 * Reads the SDK's settings from the manifest's application meta-data Bundle, and the installed
 * package's version code, looking both up again on every call.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * The SDK's settings from the manifest's meta-data, and the app's version.
 */
public class WarplyProperty {

	private static Bundle metaData(Context context) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
				PackageManager.GET_META_DATA).metaData;
			// A missing meta-data block or package both become an empty Bundle, so the getters
			// then give null for strings and false for booleans instead of throwing.
			return metaData != null ? metaData : new Bundle();
		} catch (PackageManager.NameNotFoundException e) {
			return new Bundle();
		}
	}

	public static String getAppUuid(Context context) {
		return metaData(context).getString("ly.warp.sdk.AppUuid");
	}

	public static boolean isDebugMode(Context context) {
		return metaData(context).getBoolean("ly.warp.sdk.DebugMode");
	}

	/**
	 * The server's base address, e.g. https://api.sdk.example.
	 */
	public static String getServerUrl(Context context) {
		return metaData(context).getString("ly.warp.sdk.ServerUrl");
	}

	public static int getAppVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// A package that cannot be found reads as version code 0.
			return 0;
		}
	}
}
