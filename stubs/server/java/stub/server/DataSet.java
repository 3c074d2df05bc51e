/*
 * Part of the stand-in for the SDK's backend server: the data files of stubs/server/data and the
 * answers of the "vassilopoulos" and "offers" microapps computed from them, plus the campaign
 * session pages.
 */
package stub.server;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.Collator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class DataSet {

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	private final JSONObject app;
	private final JSONObject settings;
	private final JSONArray news;
	private final JSONArray recipes;
	private final JSONArray wines;
	private final JSONArray stores;
	private final JSONArray campaigns;
	/** email -> loyalty card id of each subscription */
	private final Map<String, String> subscriptions = new LinkedHashMap<>();

	DataSet(File dir) throws IOException, JSONException {
		app = new JSONObject(read(dir, "app.json"));
		settings = new JSONObject(read(dir, "settings.json"));
		news = new JSONArray(read(dir, "news.json"));
		recipes = new JSONArray(read(dir, "recipes.json"));
		wines = new JSONArray(read(dir, "wines.json"));
		stores = new JSONArray(read(dir, "stores.json"));
		campaigns = new JSONArray(read(dir, "campaigns.json"));
	}

	private static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	static JSONObject success(Object context) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", 1);
		reply.putOpt("context", context);
		return reply;
	}

	static JSONObject refusal(String error) throws JSONException {
		JSONObject reply = new JSONObject();
		reply.put("status", 0);
		reply.put("error", error);
		return reply;
	}

	JSONObject settings() {
		return settings;
	}

	/** The reply to {microapp: request} posted to the context. */
	JSONObject microapp(String microapp, JSONObject request) throws JSONException {
		Object answer;
		if (microapp.equals("vassilopoulos")) {
			answer = vassilopoulos(request);
		} else if (microapp.equals("offers")) {
			answer = offers(request.optString("action"));
		} else {
			return refusal("unknown microapp " + microapp);
		}
		if (answer == null) {
			return refusal("unknown action " + request.optString("action"));
		}
		if (answer instanceof String) {
			return refusal((String) answer);
		}
		JSONObject context = new JSONObject();
		context.put(microapp.equals("offers") ? "MAPP_OFFERS" : "MAPP_VASSILOPOULOS", answer);
		return success(context);
	}

	/** The value of MAPP_VASSILOPOULOS, a String for a refused request, null for an unknown action. */
	private Object vassilopoulos(JSONObject request) throws JSONException {
		switch (request.optString("action")) {
			case "get_show_offers":
				return app.optBoolean("show_offers", true);
			case "news":
				return news;
			case "subscribe":
				return subscribe(request.optString("email").trim(), request.optString("loyalty_card_id").trim());
			case "wines_v2":
				JSONArray found = new JSONArray();
				for (String code : names(request.optJSONArray("wine_codes"))) {
					JSONObject wine = find(wines, "code", code);
					if (wine != null) {
						found.put(wine);
					}
				}
				return found;
			case "recipes_ingredients":
				return ingredients();
			case "recipes_v2":
				return recipes(request);
			case "stores_v2":
				return stores;
			default:
				return null;
		}
	}

	private synchronized Object subscribe(String email, String card) throws JSONException {
		if (!EMAIL.matcher(email).matches()) {
			return "invalid email";
		}
		subscriptions.put(email.toLowerCase(Locale.ROOT), card);
		JSONObject subscription = new JSONObject();
		subscription.put("email", email);
		subscription.put("loyalty_card_id", card);
		return subscription;
	}

	/** Every ingredient name of the recipes (their ingredients_list, comma separated), sorted. */
	private JSONArray ingredients() {
		Set<String> names = new LinkedHashSet<>();
		for (int i = 0; i < recipes.length(); i++) {
			names.addAll(names(recipes.optJSONObject(i).optString("ingredients_list")));
		}
		List<String> sorted = new ArrayList<>(names);
		sorted.sort(Collator.getInstance(new Locale("el")));
		return new JSONArray(sorted);
	}

	/** New recipes, recipes holding every ingredient asked, a page, or all of them. */
	private JSONArray recipes(JSONObject request) {
		JSONArray answer = new JSONArray();
		if (request.optBoolean("retrieve_new_recipes")) {
			for (int i = 0; i < recipes.length(); i++) {
				if (recipes.optJSONObject(i).optBoolean("new_recipe")) {
					answer.put(recipes.optJSONObject(i));
				}
			}
		} else if (request.has("ingredients_list")) {
			List<String> wanted = lower(names(request.opt("ingredients_list")));
			for (int i = 0; i < recipes.length(); i++) {
				List<String> held = lower(names(recipes.optJSONObject(i).optString("ingredients_list")));
				if (held.containsAll(wanted)) {
					answer.put(recipes.optJSONObject(i));
				}
			}
		} else {
			int page = request.optInt("page_number", 1);
			int perPage = request.optInt("recipes_per_page", recipes.length());
			for (int i = Math.max(0, (page - 1) * perPage); i < Math.min(page * perPage, recipes.length()); i++) {
				answer.put(recipes.optJSONObject(i));
			}
		}
		return answer;
	}

	/** The inbox, the in-app list or the inbox statistics; null for an unknown action. */
	private Object offers(String action) throws JSONException {
		boolean inApp = action.equals("retrieve_inapp");
		if (!inApp && !action.equals("retrieve") && !action.equals("offer_status")) {
			return null;
		}
		JSONArray list = new JSONArray();
		int unread = 0;
		for (int i = 0; i < campaigns.length(); i++) {
			JSONObject campaign = campaigns.optJSONObject(i);
			if (campaign.optBoolean("inapp") == inApp) {
				list.put(campaign(campaign));
				if (campaign.optBoolean("is_new")) {
					unread++;
				}
			}
		}
		if (!action.equals("offer_status")) {
			return list;
		}
		JSONObject stats = new JSONObject();
		stats.put("total", list.length());
		stats.put("unread", unread);
		return stats;
	}

	/** The campaign as sent: expires (epoch seconds) computed from expires_in_days. */
	private static JSONObject campaign(JSONObject data) throws JSONException {
		JSONObject campaign = new JSONObject(data.toString());
		campaign.remove("expires_in_days");
		campaign.remove("inapp");
		campaign.put("expires", System.currentTimeMillis() / 1000 + data.optLong("expires_in_days") * 86400);
		return campaign;
	}

	/** The campaign page WarpViewActivity loads; null when no campaign has that session uuid. */
	String sessionPage(String sessionUuid) {
		JSONObject campaign = find(campaigns, "session_uuid", sessionUuid);
		return campaign == null ? null : html(campaign.optString("title"), campaign.optString("subtitle"));
	}

	private static String html(String title, String text) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title) + "</title></head>"
				+ "<body><h1>" + escape(title) + "</h1><p>" + escape(text) + "</p></body></html>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static JSONObject find(JSONArray items, String key, String value) {
		for (int i = 0; i < items.length(); i++) {
			if (items.optJSONObject(i).optString(key).equals(value)) {
				return items.optJSONObject(i);
			}
		}
		return null;
	}

	/** Names from a JSON array or from text: "a, b". */
	private static List<String> names(Object value) {
		List<String> names = new ArrayList<>();
		if (value instanceof JSONArray) {
			JSONArray array = (JSONArray) value;
			for (int i = 0; i < array.length(); i++) {
				names.add(array.optString(i).trim());
			}
		} else if (value != null && value != JSONObject.NULL) {
			for (String name : value.toString().split(",")) {
				name = name.replace("\"", "").trim();
				if (!name.isEmpty()) {
					names.add(name);
				}
			}
		}
		return names;
	}

	private static List<String> lower(List<String> names) {
		List<String> lower = new ArrayList<>();
		for (String name : names) {
			lower.add(name.toLowerCase(Locale.ROOT));
		}
		return lower;
	}
}
