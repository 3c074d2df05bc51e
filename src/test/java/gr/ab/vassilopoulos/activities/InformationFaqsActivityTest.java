/*
 * Checks that drawer row 9 opens the FAQ screen and that the FAQ and terms screens each show their
 * title in the toolbar and load their page in a WebView. assertPage reads the URL the WebView
 * shadow last recorded.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InformationFaqsActivityTest extends AppTestBase {

    @Test
    public void drawerOpensTheFaqPageAndTheTermsScreenShowsTheTerms() {
        PrefsUtils.setNumberOfAppOpenings(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.menu_content)).performItemClick(null, 9, 0);
        // The FAQ screen is built from the intent the drawer click started.
        Activity faq = Robolectric.buildActivity(InformationFaqsActivity.class,
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        assertPage(faq, "Πληροφορίες / Συχνές ερωτήσεις", "https://www.shop.example/mobileapp/faqs");

        // The terms screen is built without an intent and still loads its page.
        Activity terms = Robolectric.buildActivity(TermsActivity.class).setup().get();
        assertPage(terms, "Όροι εγγραφής", "https://www.shop.example/mobileapp/terms");
    }

    private static void assertPage(Activity screen, String title, String url) {
        assertEquals(title, ((TextView) screen.findViewById(R.id.tv_toolbar_title)).getText().toString());
        // Robolectric's WebView shadow only records the requested URL; it fetches nothing.
        assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.wv)).getLastLoadedUrl());
    }
}
