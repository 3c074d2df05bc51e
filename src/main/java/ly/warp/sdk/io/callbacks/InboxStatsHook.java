/*
 * Adapts a raw JSON reply into InboxStats for the receiver given at construction, while failures
 * pass through with their code unchanged.
 */
package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.InboxStats;

import org.json.JSONObject;

/**
 * Turns the offer_status reply (context.MAPP_OFFERS) into InboxStats; a reply without it fails
 * with -2.
 */
public class InboxStatsHook implements CallbackReceiver<JSONObject> {

	private final CallbackReceiver<InboxStats> mReceiver;

	public InboxStatsHook(CallbackReceiver<InboxStats> receiver) {
		mReceiver = receiver;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject context = result.optJSONObject("context");
		JSONObject stats = context != null ? context.optJSONObject("MAPP_OFFERS") : null;
		// A missing context and a MAPP_OFFERS that is not an object both end here, e.g. an array
		// in that place fails with -2.
		if (stats == null) {
			mReceiver.onFailure(-2);
		} else {
			mReceiver.onSuccess(new InboxStats(stats));
		}
	}

	@Override
	public void onFailure(int errorCode) {
		mReceiver.onFailure(errorCode);
	}
}
