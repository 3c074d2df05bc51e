/*
 * Wraps the private "warply_preferences" file, opened once in the constructor. Its typed getters
 * take a default from the caller, and each setter applies its value in a separate edit. Inbox
 * cache time stamps are kept per request signature, and the app status is kept under one fixed
 * key.
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's application settings, the inbox cache time stamps and the app's status.
 */
public class WarplyPreferences {

	private final SharedPreferences mPreferences;

	public WarplyPreferences(Context context) {
		mPreferences = context.getSharedPreferences("warply_preferences", Context.MODE_PRIVATE);
	}

	public long getInboxLastCachedTimeStamp(String requestSignature) {
		// The key is "inbox_cached_" plus the signature, so each distinct request has its own
		// stamp; 0 means never cached.
		return mPreferences.getLong("inbox_cached_" + requestSignature, 0);
	}

	public void saveInboxLastCachedTimeStamp(String requestSignature, long timeStamp) {
		mPreferences.edit().putLong("inbox_cached_" + requestSignature, timeStamp).apply();
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}

	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}

	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}

	public void putBoolean(String key, boolean value) {
		mPreferences.edit().putBoolean(key, value).apply();
	}

	public void putInt(String key, int value) {
		mPreferences.edit().putInt(key, value).apply();
	}

	public void putString(String key, String value) {
		mPreferences.edit().putString(key, value).apply();
	}

	public void saveAppStatus(String status) {
		putString("app_status", status);
	}
}
