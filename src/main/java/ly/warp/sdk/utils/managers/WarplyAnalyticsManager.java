/*
 * Turns an event id, with an optional product id and meta, into a JSON event and posts it as
 * "inapp_analytics" microapp data. App lifecycle changes go through the same path as two fixed
 * event ids.
 */
package ly.warp.sdk.utils.managers;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Queues analytics events for the server.
 */
public class WarplyAnalyticsManager {

	public static void logEvent(String eventId, String productId, JSONObject meta) {
		JSONObject event = new JSONObject();
		try {
			event.put("event_id", eventId);
			// putOpt skips null values, so a null product id or meta leaves its key out of the
			// event.
			event.putOpt("product_id", productId);
			event.putOpt("meta", meta);
		} catch (JSONException e) {
			WarpUtils.warn("[WARP Trace] Failed creating the event", e);
			return;
		}
		Warply.postMicroappData("inapp_analytics", event);
	}

	public static void logAppLifeCycleEvent(boolean foreground) {
		logEvent(foreground ? "app_foreground" : "app_background", null, null);
	}
}
