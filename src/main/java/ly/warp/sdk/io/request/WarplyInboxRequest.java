package ly.warp.sdk.io.request;

import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An inbox request of the offers microapp, with its cache rules.
 */
public class WarplyInboxRequest {

	private boolean mUseCache;
	private long mCacheUpdateInterval;

	public WarplyInboxRequest setUseCache(boolean useCache) {
		mUseCache = useCache;
		return this;
	}

	public WarplyInboxRequest setCacheUpdateInterval(long cacheUpdateInterval) {
		mCacheUpdateInterval = cacheUpdateInterval;
		return this;
	}

	/**
	 * How long a cached answer stays fresh, in ms; 0 when the cache is not used.
	 */
	public long getCacheUpdateInterval() {
		return mUseCache ? mCacheUpdateInterval : 0;
	}

	/**
	 * Equal for requests with equal bodies, and usable as a file name.
	 */
	public String getSignature() {
		return "inbox_" + Integer.toHexString(toJson().toString().hashCode());
	}

	public JSONObject toJson() {
		return action("retrieve");
	}

	public JSONObject toJsonInApp() {
		return action("retrieve_inapp");
	}

	private JSONObject action(String action) {
		JSONObject json = new JSONObject();
		try {
			json.put("action", action);
		} catch (JSONException e) {
			if (WarpConstants.DEBUG) {
				e.printStackTrace();
			}
		}
		return json;
	}
}
