/*
 * Checks the offers page of MainActivity, opened by openMain with the opening count at 3 and the
 * show-offers-for-no-login flag set as each test needs. With the flag on, three offers are listed
 * in order with no login overlay, and a tapped offer opens its campaign. With it off, the overlay
 * shows and starts the login for a result; it hides once a card number is stored and RESULT_OK
 * arrives. A second MainActivity built afterwards shows no overlay either, as the card number
 * stays in PrefsUtils.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.AbPlusLoginActivity;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.util.PrefsUtils;

import ly.warp.sdk.activities.WarpViewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OffersFragmentTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void offersPageListsTheTwoOfferCategoriesAndOpensTheTappedCampaign() {
        MainActivity main = openMain(true);
        ViewGroup offers = main.findViewById(R.id.llv_offers);
        waitFor("the offers", () -> offers.getChildCount() > 0);

        String[] titles = {"Ελαιόλαδο σε τιμή προσφοράς", "Γιαούρτι 2+1 δώρο", "Διπλοί πόντοι στα απορρυπαντικά"};
        // Exactly three rows, taken from both offer categories together.
        assertEquals(titles.length, offers.getChildCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((TextView) offers.getChildAt(i).findViewById(R.id.tv_offer_title)).getText().toString());
        }
        // With the flag on, the overlay stays hidden even though no card is stored.
        assertEquals(View.GONE, main.findViewById(R.id.tv_go_to_login).getVisibility());

        offers.getChildAt(1).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WarpViewActivity.class.getName(), started.getComponent().getClassName());
        // The second row's campaign is the one started.
        assertEquals("5f1c0a3e2b7d4e8f9a0b1c2d3e4f5a05", started.getStringExtra("session_uuid"));
    }

    @Test
    public void withoutShowOffersALoggedOutUserGetsTheLoginOverlayUntilLoggedIn() {
        MainActivity main = openMain(false);
        ViewGroup offers = main.findViewById(R.id.llv_offers);
        waitFor("the offers", () -> offers.getChildCount() > 0);
        View overlay = main.findViewById(R.id.tv_go_to_login);
        assertEquals(View.VISIBLE, overlay.getVisibility());

        overlay.performClick();
        Intent login = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AbPlusLoginActivity.class.getName(), login.getComponent().getClassName());
        // Stored before the result is delivered, so the screen already finds a card number when it
        // handles RESULT_OK.
        PrefsUtils.setCardNumber("0470000000001");
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
        // Idling runs the view update the result handling posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, overlay.getVisibility());

        // Built without the splash intent: the stored card number alone keeps the overlay hidden.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the offers", () -> ((ViewGroup) next.findViewById(R.id.llv_offers)).getChildCount() > 0);
        assertEquals(View.GONE, next.findViewById(R.id.tv_go_to_login).getVisibility());
    }

    /** Third opening: no tutorial, the offers page in view. */
    private MainActivity openMain(boolean showOffers) {
        // The flag is set after launchSplash returns, so the value in force when MainActivity is
        // built is this one.
        PrefsUtils.setNumberOfAppOpenings(3);
        Intent next = launchSplash();
        PrefsUtils.setShowOffersForNoLoginUsers(showOffers);
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }
}
