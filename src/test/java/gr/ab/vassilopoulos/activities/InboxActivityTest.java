/*
 * Opens the inbox from the main screen's toolbar once the device is registered and the server has
 * turned on the offers micro-app. It then checks each of the three rows' title and expiry text,
 * the WarpViewActivity session a tapped row starts, and that a recycled row shows no expiry for a
 * campaign without one.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class InboxActivityTest extends AppTestBase {

    @Test
    public void inboxListsStandardOffersWithExpiryDatesAndOpensTheTappedOne() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Set before MainActivity is built, as in the other tests that open the main screen.
        PrefsUtils.setNumberOfAppOpenings(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("registration and settings", () -> WarpUtils.isRegisteredWarply(app)
            && WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS));
        main.findViewById(R.id.btn_toolbar_inbox).performClick();
        // The inbox is built from the intent the toolbar click started, so it receives whatever
        // extras the main screen passed.
        InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        ListView list = inbox.findViewById(R.id.inbox_listview);
        waitFor("the inbox", () -> list.getChildCount() > 0);
        String[] titles = {"Φρούτα εποχής -20%", "1+1 δώρο στα ζυμαρικά", "Καφές -30%"};
        int[] expiresInDays = {14, 30, 45};
        assertEquals(titles.length, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            View row = list.getChildAt(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.inboxItemTitle)).getText().toString());
            // Expiry is today plus each offset, in two-digit day and month and four-digit year;
            // the offsets 14, 30 and 45 pair with the titles in order.
            String date = LocalDate.now().plusDays(expiresInDays[i]).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
            assertEquals("Λήγει στις " + date, ((TextView) row.findViewById(R.id.tv_expiration_date)).getText().toString());
        }

        // The second row is tapped, so the started WarpViewActivity must carry that offer's
        // session uuid.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WarpViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("5f1c0a3e2b7d4e8f9a0b1c2d3e4f5a02", started.getStringExtra("session_uuid"));

        // A row that showed a dated offer, reused for one without a date, shows no expiry.
        ArrayAdapter<Campaign> adapter = (ArrayAdapter<Campaign>) list.getAdapter();
        adapter.add(new Campaign(new JSONObject().put("title", "Καλώς ήρθατε").put("extra_fields", "")));
        // Row 0, which shows a dated offer, is passed as the convertView for the undated campaign
        // at position 3, so the adapter must clear the old expiry text instead of leaving it.
        View reused = adapter.getView(3, list.getChildAt(0), list);
        assertEquals("", ((TextView) reused.findViewById(R.id.tv_expiration_date)).getText().toString());
    }
}
