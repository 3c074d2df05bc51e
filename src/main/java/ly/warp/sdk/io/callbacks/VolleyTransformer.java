package ly.warp.sdk.io.callbacks;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * Volley's success and error listener in one: a reply goes to the delegate's onSuccess, an error to
 * its onFailure with the HTTP status, or -1 when there was no response. The delegate may be null.
 */
public class VolleyTransformer implements Response.Listener<JSONObject>, Response.ErrorListener {

	private final CallbackReceiver<JSONObject> mDelegate;

	public VolleyTransformer(CallbackReceiver<JSONObject> delegate) {
		mDelegate = delegate;
	}

	@Override
	public void onResponse(JSONObject response) {
		if (mDelegate != null) {
			mDelegate.onSuccess(response);
		}
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		if (mDelegate != null) {
			mDelegate.onFailure(error.networkResponse != null ? error.networkResponse.statusCode : -1);
		}
	}
}
