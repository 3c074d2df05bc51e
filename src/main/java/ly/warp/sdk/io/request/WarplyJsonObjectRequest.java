/*
 * A JsonObjectRequest whose only change is its headers, which are built fresh on each call from
 * the SDK context; the array request reuses the same builder.
 */
package ly.warp.sdk.io.request;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

import org.json.JSONObject;

/**
 * A Volley request with a JSON object body and reply that carries the device's identity headers.
 */
public class WarplyJsonObjectRequest extends JsonObjectRequest {

	public WarplyJsonObjectRequest(int method, String url, JSONObject jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, jsonRequest, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() {
		return identityHeaders();
	}

	/**
	 * Package-private and shared with WarplyJsonArrayRequest. The values are read on each call, so
	 * a changed web id or api key shows up in the next request.
	 */
	static Map<String, String> identityHeaders() {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Web-Id", WarpUtils.getWebId(Warply.getWarplyContext()));
		headers.put("X-Api-Key", WarpUtils.getApiKey(Warply.getWarplyContext()));
		return headers;
	}
}
