/*
 * GETs the application settings asynchronously from the server URL followed by
 * "/api/mobile/v2/<app uuid>/settings/", through a Volley queue created on first use. When a reply
 * has a "context" object, its values are written to WarplyPreferences, the in-memory statuses are
 * reloaded from storage, and only then is the listener told. Because the values are stored,
 * initiateMicroAppStatusesMap can rebuild the statuses and Warply.LOCATION_SETTINGS_MAP from
 * storage alone. isMicroAppActive reads only the in-memory map, so it reports false until that
 * method has run. Beacon layouts are kept as JSON text and parsed on each read.
 */
package ly.warp.sdk.utils.managers;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.request.WarplyJsonObjectRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the application's settings from the server (microapp statuses, location settings,
 * update flags, beacon layouts) and keeps them in WarplyPreferences.
 */
public class WarplyServerPreferencesManager {

	public interface ServerPreferencesReceivedListener {
		void onServerPreferencesReceived();
	}

	private static final String MICROAPP_PREFIX = "microapp_";
	private static final String BEACON_LAYOUTS = "beacon_layouts";

	/**
	 * Keyed by the microapp's JSON key; every access below locks on the map itself.
	 */
	private static final Map<String, Boolean> sMicroAppStatuses = new HashMap<String, Boolean>();
	private static RequestQueue sRequestQueue;

	public static void checkServerPreferences(final ServerPreferencesReceivedListener listener) {
		final Context context = Warply.getWarplyContext();
		String url = WarplyProperty.getServerUrl(context) + "/api/mobile/v2/" + WarplyProperty.getAppUuid(context) + "/settings/";
		VolleyTransformer transformer = new VolleyTransformer(new CallbackReceiver<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result) {
				JSONObject settings = result.optJSONObject("context");
				// A reply without a "context" object changes nothing and does not call the
				// listener.
				if (settings == null) {
					return;
				}
				save(context, settings);
				// Order matters: the statuses are reloaded from what save just wrote, so the
				// listener already sees the new values through isMicroAppActive.
				initiateMicroAppStatusesMap();
				if (listener != null) {
					listener.onServerPreferencesReceived();
				}
			}

			@Override
			public void onFailure(int errorCode) {
				// A failure only logs; the stored settings stay as they were and the listener is
				// not called.
				WarpUtils.log("[WARP Trace] Server preferences failed: " + errorCode);
			}
		});

		if (sRequestQueue == null) {
			sRequestQueue = Volley.newRequestQueue(context);
		}
		sRequestQueue.add(new WarplyJsonObjectRequest(Request.Method.GET, url, null, transformer, transformer));
	}

	private static void save(Context context, JSONObject settings) {
		WarplyPreferences preferences = new WarplyPreferences(context);
		JSONObject microApps = settings.optJSONObject("microapps");
		for (WarpConstants.MicroApp microApp : WarpConstants.MicroApp.values()) {
			// Every microapp gets a stored flag on each reply. A missing "microapps" object or key
			// stores false, so {"offers":true} turns offers on and the other three off.
			preferences.putBoolean(MICROAPP_PREFIX + microApp.getJsonKey(),
				microApps != null && microApps.optBoolean(microApp.getJsonKey()));
		}
		// The two enable flags in WarpUtils are copied from the values just stored, so both stores
		// agree.
		WarpUtils.setIsAPPDATAENABLED(context, preferences.getBoolean(MICROAPP_PREFIX + WarpConstants.MicroApp.APPLICATION_DATA.getJsonKey(), false));
		WarpUtils.setIsDEVICEINFOENABLED(context, preferences.getBoolean(MICROAPP_PREFIX + WarpConstants.MicroApp.DEVICE_INFO.getJsonKey(), false));

		JSONObject location = settings.optJSONObject("location");
		// Without a "location" object the earlier location settings stay; with one, each absent
		// key is stored as 0 by optInt.
		if (location != null) {
			for (WarpConstants.LocationSetting setting : WarpConstants.LocationSetting.values()) {
				preferences.putInt(setting.getJsonKey(), location.optInt(setting.getJsonKey()));
			}
		}

		preferences.putBoolean("ANDROID_HAS_UPDATE", settings.optBoolean("ANDROID_HAS_UPDATE"));
		preferences.putInt("ANDROID_NEW_VERSION", settings.optInt("ANDROID_NEW_VERSION"));
		preferences.putBoolean("ANDROID_FORCE_UPDATE", settings.optBoolean("ANDROID_FORCE_UPDATE"));
		JSONArray layouts = settings.optJSONArray(BEACON_LAYOUTS);
		// Absent or non-array layouts are stored as "[]", which getBeaconLayouts reads as no
		// layouts.
		preferences.putString(BEACON_LAYOUTS, layouts != null ? layouts.toString() : "[]");
	}

	/**
	 * Loads the stored microapp statuses, and the stored location settings into
	 * Warply.LOCATION_SETTINGS_MAP.
	 */
	public static void initiateMicroAppStatusesMap() {
		Context context = Warply.getWarplyContext();
		WarplyPreferences preferences = new WarplyPreferences(context);
		synchronized (sMicroAppStatuses) {
			for (WarpConstants.MicroApp microApp : WarpConstants.MicroApp.values()) {
				sMicroAppStatuses.put(microApp.getJsonKey(), preferences.getBoolean(MICROAPP_PREFIX + microApp.getJsonKey(), false));
			}
		}

		// -1 is only the default for a key never stored, so location settings load once save has
		// stored them; until then Warply.LOCATION_SETTINGS_MAP is left as it was.
		if (preferences.getInt(WarpConstants.LocationSetting.LOCATION_FOREGROUND_MODE.getJsonKey(), -1) != -1) {
			Map<WarpConstants.LocationSetting, Integer> settings = new EnumMap<WarpConstants.LocationSetting, Integer>(WarpConstants.LocationSetting.class);
			for (WarpConstants.LocationSetting setting : WarpConstants.LocationSetting.values()) {
				// Any key missing from storage reads as 0 here.
				settings.put(setting, preferences.getInt(setting.getJsonKey(), 0));
			}
			Warply.LOCATION_SETTINGS_MAP = settings;
		}
	}

	public static boolean isMicroAppActive(WarpConstants.MicroApp microApp) {
		synchronized (sMicroAppStatuses) {
			// Before the map is loaded the lookup gives null, which Boolean.TRUE.equals counts as
			// inactive.
			return Boolean.TRUE.equals(sMicroAppStatuses.get(microApp.getJsonKey()));
		}
	}

	public static String[] getBeaconLayouts() {
		JSONArray layouts;
		try {
			layouts = new JSONArray(new WarplyPreferences(Warply.getWarplyContext()).getString(BEACON_LAYOUTS, "[]"));
		} catch (org.json.JSONException e) {
			layouts = new JSONArray();
		}
		String[] result = new String[layouts.length()];
		for (int i = 0; i < result.length; i++) {
			// optString turns each entry into text, so a number 5 becomes "5"; stored text that
			// fails to parse yields an empty array.
			result[i] = layouts.optString(i);
		}
		return result;
	}
}
