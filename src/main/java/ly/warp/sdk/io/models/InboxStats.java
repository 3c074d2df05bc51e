/*
 * Holds two counts read once from JSON, and a missing or non-numeric field reads as 0.
 */
package ly.warp.sdk.io.models;

import org.json.JSONObject;

/**
 * The offer_status counts of the inbox.
 */
public class InboxStats {

	private final int mTotal;
	private final int mUnread;

	public InboxStats(JSONObject stats) {
		mTotal = stats.optInt("total");
		mUnread = stats.optInt("unread");
	}

	public int getTotal() {
		return mTotal;
	}

	public int getUnread() {
		return mUnread;
	}
}
