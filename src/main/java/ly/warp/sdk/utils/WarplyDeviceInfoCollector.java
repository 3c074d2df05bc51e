/*
 * Builds JSON descriptions of the device and hands them to a CallbackReceiver, calling it on the
 * same thread before returning instead of returning a value. A private builder supplies the fields
 * both outputs share: device id, platform, OS version, vendor, model and app version.
 * collectToJson adds screen size, language and the stored push registration, while
 * getRegistrationParams sends only the shared fields. A JSONException ends in onFailure(-1).
 */
package ly.warp.sdk.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import ly.warp.sdk.io.callbacks.CallbackReceiver;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects the device's fields for the device_info microapp and for the register request.
 */
public class WarplyDeviceInfoCollector {

	private final Context mContext;

	public WarplyDeviceInfoCollector(Context context) {
		mContext = context;
	}

	private JSONObject deviceFields() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("device_id", Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID));
		json.put("platform", "android");
		json.put("os_version", Build.VERSION.RELEASE);
		json.put("vendor", Build.MANUFACTURER);
		json.put("model", Build.MODEL);
		json.put("app_version", WarplyProperty.getAppVersionCode(mContext));
		return json;
	}

	public void collectToJson(CallbackReceiver<JSONObject> receiver) {
		try {
			JSONObject json = deviceFields();
			DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
			json.put("display_width", metrics.widthPixels);
			json.put("display_height", metrics.heightPixels);
			// The language code of the configuration's primary locale; registration_gcm is "" when
			// no push registration is stored.
			json.put("language", mContext.getResources().getConfiguration().locale.getLanguage());
			json.put("registration_gcm", WarpUtils.getRegistrationGCM(mContext));
			receiver.onSuccess(json);
		} catch (JSONException e) {
			receiver.onFailure(-1);
		}
	}

	public void getRegistrationParams(CallbackReceiver<JSONObject> receiver) {
		try {
			receiver.onSuccess(deviceFields());
		} catch (JSONException e) {
			receiver.onFailure(-1);
		}
	}
}
