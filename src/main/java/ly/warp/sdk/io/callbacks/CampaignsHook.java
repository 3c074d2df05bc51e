package ly.warp.sdk.io.callbacks;

import ly.warp.sdk.io.models.CampaignList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns the offers microapp's reply (context.MAPP_OFFERS) into a CampaignList stamped with the
 * signature of the request that asked for it.
 */
public class CampaignsHook implements CallbackReceiver<JSONObject> {

	private final CallbackReceiver<CampaignList> mReceiver;
	private final String mRequestSignature;

	public CampaignsHook(CallbackReceiver<CampaignList> receiver, String requestSignature) {
		mReceiver = receiver;
		mRequestSignature = requestSignature;
	}

	@Override
	public void onSuccess(JSONObject result) {
		JSONObject context = result.optJSONObject("context");
		JSONArray campaigns = context != null ? context.optJSONArray("MAPP_OFFERS") : null;
		mReceiver.onSuccess(new CampaignList(campaigns, mRequestSignature));
	}

	@Override
	public void onFailure(int errorCode) {
		mReceiver.onFailure(errorCode);
	}
}
