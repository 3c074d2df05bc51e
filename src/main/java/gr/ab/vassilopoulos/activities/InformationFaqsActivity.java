/*
 * Sets up the FAQ screen in one pass of onCreate: it inflates the shared terms layout, retitles
 * its toolbar and points its WebView at a fixed page.
 */
package gr.ab.vassilopoulos.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.TextView;

import gr.ab.vassilopoulos.R;

/**
 * Shows the information/FAQ page at INFORMATION_FAQS_HTML in a WebView under a fixed toolbar
 * title, like TermsActivity.
 */
public class InformationFaqsActivity extends BaseActivity {

    private static final String INFORMATION_FAQS_HTML = "https://www.shop.example/mobileapp/faqs";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the terms layout, so the toolbar, its title view and the WebView with id wv all
        // come from it, and every lookup below depends on that layout keeping those ids.
        setContentView(R.layout.activity_terms);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            TextView textView = (TextView) toolbar.findViewById(R.id.tv_toolbar_title);
            textView.setText(getString(R.string.title_information_faqs));
        }

        WebView wv = (WebView) findViewById(R.id.wv);
        wv.loadUrl(INFORMATION_FAQS_HTML);
    }

}
