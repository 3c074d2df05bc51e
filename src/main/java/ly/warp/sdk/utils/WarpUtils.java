/*
 * Keeps the SDK's stored state as string and boolean entries in the private "warply_utils" shared
 * preferences file, and sends log output to Android's log under one tag. Small private helpers
 * open that file by name on every call. A key that was never written reads as "" for strings,
 * false for booleans and an empty JSONObject for the JSON getters. Being registered, for the
 * server or for push, is worked out from a stored id being non-empty, not from a separate flag.
 * Every write goes through apply(), and the log methods print only while WarpConstants.DEBUG is
 * true.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's stored state (registration, push, last sent device and application data) and its
 * logging, which speaks only while WarpConstants.DEBUG is set.
 */
public class WarpUtils {

	/**
	 * Every log method below writes under this one tag, so filtering the log by it shows all of
	 * the SDK's output.
	 */
	private static final String TAG = "WarplySDK";

	/**
	 * The file is looked up on each call rather than held in a field; the platform returns the
	 * same instance for the same name, so edits made through one helper are seen by the others.
	 */
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("warply_utils", Context.MODE_PRIVATE);
	}

	private static String getString(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	private static void setString(Context context, String key, String value) {
		// apply() updates the in-memory copy at once and writes to disk in the background, so a
		// getString right after sees the new value.
		prefs(context).edit().putString(key, value).apply();
	}

	private static boolean getBoolean(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	private static void setBoolean(Context context, String key, boolean value) {
		prefs(context).edit().putBoolean(key, value).apply();
	}

	/**
	 * A missing key reads as "{}" and so parses to an empty object; stored text that is not a JSON
	 * object also yields an empty object instead of an exception.
	 */
	private static JSONObject getJson(Context context, String key) {
		try {
			return new JSONObject(prefs(context).getString(key, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	// Registration

	public static boolean isRegisteredWarply(Context context) {
		// A never-set key and a stored "" both count as not registered, since only a non-empty web
		// id counts.
		return !TextUtils.isEmpty(getWebId(context));
	}

	public static String getWebId(Context context) {
		return getString(context, "web_id");
	}

	public static void setWebId(Context context, String webId) {
		setString(context, "web_id", webId);
	}

	public static String getApiKey(Context context) {
		return getString(context, "api_key");
	}

	public static void setApiKey(Context context, String apiKey) {
		setString(context, "api_key", apiKey);
	}

	public static String getLastApplicationUUID(Context context) {
		return getString(context, "last_application_uuid");
	}

	public static void setLastApplicationUUID(Context context, String uuid) {
		setString(context, "last_application_uuid", uuid);
	}

	// Push

	public static String getLastGCMSenderId(Context context) {
		return getString(context, "last_gcm_sender_id");
	}

	public static void setLastGCMSenderId(Context context, String senderId) {
		setString(context, "last_gcm_sender_id", senderId);
	}

	public static String getRegistrationGCM(Context context) {
		return getString(context, "registration_gcm");
	}

	public static void setRegistrationGCM(Context context, String registrationId) {
		setString(context, "registration_gcm", registrationId);
	}

	public static boolean isRegisteredGCM(Context context) {
		// Same rule for push: registered only while the stored registration id is non-empty.
		return !TextUtils.isEmpty(getRegistrationGCM(context));
	}

	public static boolean isWaitingGCM(Context context) {
		return getBoolean(context, "waiting_gcm");
	}

	public static void setWaitingGCM(Context context, boolean waiting) {
		setBoolean(context, "waiting_gcm", waiting);
	}

	public static void setGCMEnabled(Context context, boolean enabled) {
		setBoolean(context, "gcm_enabled", enabled);
	}

	public static String getDeviceToken(Context context) {
		return getString(context, "device_token");
	}

	public static void setDeviceToken(Context context, String token) {
		setString(context, "device_token", token);
	}

	// Device info and application data

	/** Stores the last device info; an empty one clears it, so the next check sends it again. */
	public static void setLastDeviceInfo(Context context, String deviceInfo) {
		// One editor writes both the text and its saved flag, so a single apply() stores them
		// together; passing "" makes the flag false. deviceInfo must not be null, because
		// isEmpty() is called on it.
		prefs(context).edit().putString("device_info_object", deviceInfo)
			.putBoolean("device_info_saved", !deviceInfo.isEmpty()).apply();
	}

	/** Stores the last application data; an empty one clears it, so the next check sends it again. */
	public static void setLastApplicationData(Context context, String applicationData) {
		// The flag written here is the one getHasApplicationInfo reads, so storing "" makes that
		// getter return false until non-empty data is stored.
		prefs(context).edit().putString("app_data_object", applicationData)
			.putBoolean("has_application_info", !applicationData.isEmpty()).apply();
	}

	public static boolean getIsDeviceInfoSaved(Context context) {
		return getBoolean(context, "device_info_saved");
	}

	public static void setIsDeviceInfoSaved(Context context, boolean saved) {
		setBoolean(context, "device_info_saved", saved);
	}

	public static boolean getIsWarped(Context context) {
		return getBoolean(context, "warped");
	}

	public static void setIsWarped(Context context, boolean warped) {
		setBoolean(context, "warped", warped);
	}

	public static JSONObject getDeviceInfoObject(Context context) {
		// After setLastDeviceInfo(context, "") this returns an empty object, because "" fails to
		// parse in getJson.
		return getJson(context, "device_info_object");
	}

	public static void setDeviceInfoObject(Context context, JSONObject deviceInfo) {
		// Unlike setLastDeviceInfo, this writes only the text and leaves device_info_saved as it
		// was.
		setString(context, "device_info_object", deviceInfo.toString());
	}

	public static boolean getHasApplicationInfo(Context context) {
		return getBoolean(context, "has_application_info");
	}

	public static void setHasApplicationInfo(Context context, boolean has) {
		setBoolean(context, "has_application_info", has);
	}

	public static JSONObject getAppDataObject(Context context) {
		return getJson(context, "app_data_object");
	}

	public static void setAppDataObject(Context context, JSONObject appData) {
		setString(context, "app_data_object", appData.toString());
	}

	/**
	 * The application-data and device-info switches of the server's application settings.
	 */
	public static boolean getIsAPPDATAENABLED(Context context) {
		// WarplyServerPreferencesManager writes this from the stored application_data microapp
		// status each time settings arrive; it is false until then.
		return getBoolean(context, "app_data_enabled");
	}

	public static void setIsAPPDATAENABLED(Context context, boolean enabled) {
		setBoolean(context, "app_data_enabled", enabled);
	}

	public static boolean getIsDEVICEINFOENABLED(Context context) {
		return getBoolean(context, "device_info_enabled");
	}

	public static void setIsDEVICEINFOENABLED(Context context, boolean enabled) {
		setBoolean(context, "device_info_enabled", enabled);
	}

	// Logging

	public static void log(String message) {
		// DEBUG is read on every call, so changing it while the app runs affects the next message.
		if (WarpConstants.DEBUG) Log.i(TAG, message);
	}

	public static void log(String message, Throwable t) {
		if (WarpConstants.DEBUG) Log.i(TAG, message, t);
	}

	public static void verbose(String message) {
		if (WarpConstants.DEBUG) Log.v(TAG, message);
	}

	public static void warn(String message, Throwable t) {
		if (WarpConstants.DEBUG) Log.w(TAG, message, t);
	}
}
