/*
 * Loads the terms page into the layout's WebView. The toolbar title is set only when the layout
 * contains a toolbar.
 */
package gr.ab.vassilopoulos.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;

/**
 * Shows the terms page at TERMS_URL in a WebView under a fixed toolbar title.
 */
public class TermsActivity extends BaseActivity {

	private static final String TERMS_URL = "https://www.shop.example/mobileapp/terms";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		if (toolbar != null) {
			TextView textView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
			textView.setText(getString(R.string.activity_title_terms));
		}

		WebView wv = (WebView) findViewById(R.id.wv);
		// loadUrl starts the load asynchronously, so onCreate returns before the page has arrived.
		wv.loadUrl(TERMS_URL);
	}

}
