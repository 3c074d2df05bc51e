/*
 * Drives the newsletter screen through its form. Each test fills the email, card number and terms
 * fields with submit, taps continue, and reads the newest dialog's text through message. The two
 * tests that reach the server first wait for device registration. The validation test skips that
 * wait, since a rejected form sends nothing. Results are checked on the progress bar's visibility
 * and on the email and card number kept in PrefsUtils.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import ly.warp.sdk.utils.WarpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class NewsletterActivityTest extends AppTestBase {

    /**
     * WarpUtils reads and writes the registration state and the web id through this application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void emailWithoutCardAndAcceptedTermsSubscribes() {
        // Submitting before registration completes would send a request with no device identity,
        // so the test blocks until WarpUtils reports registration.
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
        NewsletterActivity newsletter = Robolectric.buildActivity(NewsletterActivity.class).setup().get();

        submit(newsletter, "maria@example.gr", "", true);
        // The progress bar shows as soon as the request starts, before any reply; an empty card
        // field is accepted, not reported as invalid.
        assertEquals(View.VISIBLE, newsletter.findViewById(R.id.pb_newsletter).getVisibility());
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(newsletter.getString(R.string.dlg_newsletter_success), message());
        assertEquals(View.GONE, newsletter.findViewById(R.id.pb_newsletter).getVisibility());
        // The stored email is what marks the subscription as kept on the device.
        assertEquals("maria@example.gr", PrefsUtils.getCardHolderEmail());
    }

    /** Only the first failing check speaks: email, then card, then terms; nothing is sent. */
    @Test
    public void eachInvalidFieldGetsItsDialogInOrder() {
        NewsletterActivity newsletter = Robolectric.buildActivity(NewsletterActivity.class).setup().get();

        // "maria@example" has no dot after the at sign and fails the first check, so neither the
        // card nor the unchecked terms are reported, though both are also wrong.
        submit(newsletter, "maria@example", "0471234567890", false);
        assertEquals(newsletter.getString(R.string.dlg_msg_invalid_cardholder_email), message());
        // This card number and the one passing below differ only in the last digit (0 against 6).
        submit(newsletter, "maria@example.gr", "0471234567890", false);
        assertEquals(newsletter.getString(R.string.dlg_msg_invalid_card_number), message());
        submit(newsletter, "maria@example.gr", "0471234567896", false);
        assertEquals(newsletter.getString(R.string.dlg_terms_of_registration_fail), message());
        // No submission got past validation, so the progress bar never showed.
        assertEquals(View.GONE, newsletter.findViewById(R.id.pb_newsletter).getVisibility());
    }

    @Test
    public void refusedRequestShowsTheFailureAndStoresNothing() {
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
        // a device the server does not know (401)
        WarpUtils.setWebId(app, "00000000-0000-0000-0000-000000000000");
        // Built after the web id changes, so the request made on submit carries the unknown id.
        NewsletterActivity newsletter = Robolectric.buildActivity(NewsletterActivity.class).setup().get();

        submit(newsletter, "maria@example.gr", "0471234567896", true);
        waitFor("the reply", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(newsletter.getString(R.string.dlg_newsletter_unsuccessful), message());
        assertEquals(View.GONE, newsletter.findViewById(R.id.pb_newsletter).getVisibility());
        // Empty strings show that PrefsUtils kept neither field after the refused request.
        assertEquals("", PrefsUtils.getCardHolderEmail());
        assertEquals("", PrefsUtils.getCardNumber());
    }

    /**
     * Sets all three fields on each call, so a later call fully replaces the earlier input;
     * performClick runs the continue handler at once on the test thread.
     */
    private static void submit(NewsletterActivity newsletter, String email, String card, boolean terms) {
        ((EditText) newsletter.findViewById(R.id.et_email)).setText(email);
        ((EditText) newsletter.findViewById(R.id.et_card_number)).setText(card);
        ((CheckBox) newsletter.findViewById(R.id.cb_terms_of_registration)).setChecked(terms);
        newsletter.findViewById(R.id.btn_continue).performClick();
    }

    /**
     * Reads the newest dialog Robolectric recorded, shown or dismissed; with no dialog yet,
     * getLatestDialog gives null and this throws.
     */
    private static String message() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
