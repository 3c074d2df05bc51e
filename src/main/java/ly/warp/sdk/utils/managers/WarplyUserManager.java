/*
 * Keeps the device's tags as a string set in the private "warply_user" preferences and posts each
 * change as "user_tags" microapp data. Each post carries an action: "add", "remove", or "set" with
 * the whole kept set. The session login is posted as "user_session" data through the
 * three-argument postMicroappData.
 */
package ly.warp.sdk.utils.managers;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The device's tags, kept on the device and sent to the server, and the session login.
 */
public class WarplyUserManager {

	private static final String TAGS = "tags";

	private static SharedPreferences prefs() {
		return Warply.getWarplyContext().getSharedPreferences("warply_user", Context.MODE_PRIVATE);
	}

	private static Set<String> getTags() {
		// The stored set is copied into a new HashSet, because the set the platform returns must
		// not be changed in place.
		return new HashSet<String>(prefs().getStringSet(TAGS, new HashSet<String>()));
	}

	public static void addTag(String tag) {
		Set<String> tags = getTags();
		// Adding a tag already kept leaves the set as it was, but the "add" post is still sent.
		tags.add(tag);
		prefs().edit().putStringSet(TAGS, tags).apply();
		sendTags("add", Arrays.asList(tag));
	}

	public static void removeTag(String tag) {
		removeTags(tag);
	}

	public static void removeTags(String... tags) {
		Set<String> kept = getTags();
		// Tags that were never kept are ignored locally, yet they are still listed in the "remove"
		// post.
		kept.removeAll(Arrays.asList(tags));
		prefs().edit().putStringSet(TAGS, kept).apply();
		sendTags("remove", Arrays.asList(tags));
	}

	/**
	 * Sends the whole kept set again.
	 */
	public static void rewriteTags() {
		sendTags("set", getTags());
	}

	public static void sessionLogin(String id) {
		JSONObject session = new JSONObject();
		try {
			session.put("action", "login");
			session.put("id", id);
		} catch (JSONException e) {
			WarpUtils.warn("[WARP Trace] Failed creating the session login", e);
			return;
		}
		Warply.postMicroappData("user_session", session, true);
	}

	private static void sendTags(String action, java.util.Collection<String> tags) {
		JSONObject body = new JSONObject();
		try {
			body.put("action", action);
			// The JSONArray lists the tags in the collection's iteration order, which for the kept
			// HashSet follows no fixed order.
			body.put("tags", new JSONArray(tags));
		} catch (JSONException e) {
			WarpUtils.warn("[WARP Trace] Failed creating the tags", e);
			return;
		}
		Warply.postMicroappData("user_tags", body);
	}
}
