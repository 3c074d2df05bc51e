/*
 * Subclasses JsonRequest so it can send a JSONArray body and parse the reply as a JSONObject. It
 * carries the same identity headers as WarplyJsonObjectRequest.
 */
package ly.warp.sdk.io.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Volley request with a JSON array body (a batch) and a JSON object reply, with the device's
 * identity headers.
 */
public class WarplyJsonArrayRequest extends JsonRequest<JSONObject> {

	public WarplyJsonArrayRequest(int method, String url, JSONArray jsonRequest,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// A null array sends no body.
		super(method, url, jsonRequest != null ? jsonRequest.toString() : null, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() {
		return WarplyJsonObjectRequest.identityHeaders();
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, or utf-8 when the header names none.
			// A reply that is not a JSON object, such as an array, becomes a ParseError for the
			// error listener.
			String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}
}
