/*
 * Opens a campaign's server page in a full-screen WebView. Callers build the intent with
 * createIntentFromSessionUUID, onCreate joins the server URL with that session id, and onStart and
 * onStop report the screen to the session manager.
 */
package ly.warp.sdk.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.managers.WarplySessionManager;

/**
 * Shows a campaign's page from the server; counted by WarplySessionManager like the app's screens.
 */
public class WarpViewActivity extends Activity {

	private static final String EXTRA_SESSION_UUID = "session_uuid";

	public static Intent createIntentFromSessionUUID(Context context, String sessionUUID) {
		return new Intent(context, WarpViewActivity.class).putExtra(EXTRA_SESSION_UUID, sessionUUID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = new WebView(this);
		// A plain WebViewClient keeps links the page follows inside this WebView instead of
		// handing them to another app.
		webView.setWebViewClient(new WebViewClient());
		setContentView(webView);
		webView.loadUrl(WarplyProperty.getServerUrl(this) + "/api/session/" + getIntent().getStringExtra(EXTRA_SESSION_UUID));
	}

	@Override
	protected void onStart() {
		super.onStart();
		WarplySessionManager.onStartActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		WarplySessionManager.onStopActivity(this);
	}
}
