package ly.warp.sdk.io.models;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A campaign of the offers microapp, kept as its JSON text: toString gives that text back, so a
 * campaign can travel as a String and be rebuilt with new Campaign(String).
 */
public class Campaign implements Serializable {

	private final String mJson;
	private final String mSessionUUID;
	private final String mTitle;
	private final String mSubtitle;
	private final String mImageUrl;
	private final double mExpires;
	private final String mExtraFields;
	private final String mOfferCategory;
	private final boolean mShow;
	private final int mSorting;
	private final int mAction;
	private final String mActions;
	private final boolean mNew;

	public Campaign(String json) throws JSONException {
		this(new JSONObject(json));
	}

	public Campaign(JSONObject json) {
		mJson = json.toString();
		mSessionUUID = json.optString("session_uuid");
		mTitle = json.optString("title");
		mSubtitle = json.optString("subtitle");
		mImageUrl = json.optString("logo_url");
		mExpires = json.optDouble("expires", 0);
		mExtraFields = json.optString("extra_fields", null);
		mOfferCategory = json.optString("offer_category");
		mShow = json.optBoolean("show");
		mSorting = json.optInt("sorting");
		mAction = json.optInt("action");
		JSONArray actions = json.optJSONArray("actions");
		mActions = actions != null ? actions.toString() : null;
		mNew = json.optBoolean("is_new");
	}

	public String getSessionUUID() {
		return mSessionUUID;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getSubtitle() {
		return mSubtitle;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	/**
	 * The expiry in seconds since the epoch.
	 */
	public double getExpires() {
		return mExpires;
	}

	public String getExtraFields() {
		return mExtraFields;
	}

	public String getOfferCategory() {
		return mOfferCategory;
	}

	public boolean isShow() {
		return mShow;
	}

	public int getSorting() {
		return mSorting;
	}

	public int getAction() {
		return mAction;
	}

	/**
	 * The actions list, or null when the campaign has none.
	 */
	public JSONArray getActions() {
		try {
			return mActions != null ? new JSONArray(mActions) : null;
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Whether the campaign is still unread.
	 */
	public boolean isNew() {
		return mNew;
	}

	@Override
	public String toString() {
		return mJson;
	}
}
