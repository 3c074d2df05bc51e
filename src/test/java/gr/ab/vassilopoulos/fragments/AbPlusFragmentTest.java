/*
 * Opens MainActivity with the intent launchSplash returns, pages to index 2 and waits for that
 * page's offers list to fill. It checks that only the two campaigns of the expected kind appear,
 * in sort order. A tapped row must start WarpViewActivity with that campaign's session_uuid, and
 * the page's button must start AbPlusLoginActivity for a result.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.AbPlusLoginActivity;
import gr.ab.vassilopoulos.activities.MainActivity;

import ly.warp.sdk.activities.WarpViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

public class AbPlusFragmentTest extends AppTestBase {

    @Test
    public void abPlusPageListsAbPlusPlusCampaignsAndItsButtonOpensCardLogin() {
        Application app = RuntimeEnvironment.getApplication();
        // Built from the intent launchSplash returns so MainActivity gets what the splash would
        // pass; the pager then moves to index 2.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchSplash()).setup().get();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(2);

        ViewGroup offers = main.findViewById(R.id.llv_ab_plus_offers);
        // Rows are added once the campaigns load, so the first child marks the load.
        waitFor("the AB Plus offers", () -> offers.getChildCount() > 0);
        // campaigns.json has two "ab plus++" campaigns, sorted 7 and 8
        assertEquals(2, offers.getChildCount());
        assertEquals("AB Plus++: 5€ επιστροφή", title(offers.getChildAt(0)));
        assertEquals("AB Plus++: δωρεάν παράδοση", title(offers.getChildAt(1)));

        ShadowActivity shadow = shadowOf(main);
        // The second row, sort 8 by the order above, is the one whose session_uuid is checked.
        offers.getChildAt(1).performClick();
        Intent campaign = shadow.getNextStartedActivity();
        assertEquals(WarpViewActivity.class.getName(), campaign.getComponent().getClassName());
        assertEquals("5f1c0a3e2b7d4e8f9a0b1c2d3e4f5a08", campaign.getStringExtra("session_uuid"));

        View button = main.findViewById(R.id.btn_ap_plus_plus);
        assertEquals("AB Plus", title(button));
        button.performClick();
        // Read with getNextStartedActivityForResult, since the login is started for a result and
        // isn't in the plain queue.
        ShadowActivity.IntentForResult login = shadow.getNextStartedActivityForResult();
        assertEquals(AbPlusLoginActivity.class.getName(), login.intent.getComponent().getClassName());
    }

    /**
     * The button uses the same title view id as the offer rows, so one helper reads both.
     */
    private static String title(View row) {
        return ((TextView) row.findViewById(R.id.tv_ab_plus_offer_title)).getText().toString();
    }
}
