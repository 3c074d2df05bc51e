/*
 * Drives the card-login screen through Robolectric: a scan result or a typed number fills the card
 * field, the terms checkbox gates the login, and a closing dialog ends the screen with a result
 * code. The tests reach the real SDK backend. startSendsSettled waits for registration and lets
 * the forced start-up sends drain, deviceContext reads the server's session record over HTTP, and
 * queue lists the tag requests still held in the SDK's local database. PrefsUtils carries the
 * stored card and the failed-scan count through each flow. The dialog helpers read the newest
 * shown AlertDialog and press its neutral button.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.client.android.Intents;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyProperty;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class AbPlusLoginActivityTest extends AppTestBase {

    /**
     * The accepted card number, used as the scan result, as the stored preference and as the
     * session id the server is expected to record.
     */
    private static final String CARD = "0471234567896";

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void scannedCardWithTermsLogsInTheSessionTagsTheDeviceAndReturnsOk() throws Exception {
        AbPlusLoginActivity login = Robolectric.buildActivity(AbPlusLoginActivity.class).setup().get();
        // Settling the SDK's start-up sends first means the later server check and queue read
        // follow requests made after the login screen is up.
        startSendsSettled();

        // The scan button starts the capture screen for a result, limited to the EAN_13 format.
        Intent scan = startScan(login);
        assertEquals(ToolbarCaptureActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("EAN_13", scan.getStringExtra(Intents.Scan.FORMATS));
        // Returning RESULT_OK with the number under Intents.Scan.RESULT is how a read barcode
        // comes back; the screen copies it into the card field and shows the login button.
        shadowOf(login).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, CARD));
        assertEquals(CARD, text(login, R.id.et_card_number));
        assertEquals(View.VISIBLE, login.findViewById(R.id.btn_login).getVisibility());

        ((CheckBox) login.findViewById(R.id.cb_terms_of_registration)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        // The login is sent to the server, so this polls the server's device context until its
        // session id equals the card number and then checks that the action recorded is a login.
        waitFor("the session login at the server", () -> CARD.equals(deviceContext("user_session").optJSONObject("session").optString("id")));
        assertEquals("login", deviceContext("user_session").getJSONObject("session").getString("action"));

        AlertDialog success = latestDialog();
        assertEquals(login.getString(R.string.dlg_ab_plus_login_success), message(success));
        // Pressing OK and idling the looper runs the dialog's handler; after that the card is
        // stored, RESULT_OK is set and the screen is finishing.
        pressOk(success);
        assertEquals(CARD, PrefsUtils.getCardNumber());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        // The tags are checked in the local queue, not on the server. containsAll is used because
        // the queue may also hold other rows.
        assertTrue(queue().containsAll(List.of(
                "user_tags {\"action\":\"add\",\"tags\":[\"user_has_add_av_card\"]}",
                "user_tags {\"action\":\"remove\",\"tags\":[\"user_has_remove_av_card\"]}")));
    }

    @Test
    public void storedCardShowsLogoutWhichClearsItAndTheTermsLinkOpensTerms() {
        // Storing a card before the screen is built opens it in its logged-in state, with the scan
        // button hidden.
        PrefsUtils.setCardNumber(CARD);
        AbPlusLoginActivity login = Robolectric.buildActivity(AbPlusLoginActivity.class).setup().get();
        startSendsSettled();
        assertEquals(CARD, text(login, R.id.et_card_number));
        assertEquals(View.GONE, login.findViewById(R.id.cl_scan_card_btn).getVisibility());

        TextView terms = login.findViewById(R.id.tv_terms_of_registration);
        // The terms text carries clickable spans; the first one starts TermsActivity.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.length(), ClickableSpan.class);
        links[0].onClick(terms);
        assertEquals(TermsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        // Logging out clears the card to an empty string rather than null, and ends the screen
        // with RESULT_CANCELED.
        login.findViewById(R.id.btn_logout).performClick();
        AlertDialog done = latestDialog();
        assertEquals(login.getString(R.string.dlg_ab_plus_logout), message(done));
        pressOk(done);
        assertEquals("", PrefsUtils.getCardNumber());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
        assertTrue(queue().containsAll(List.of(
                "user_tags {\"action\":\"add\",\"tags\":[\"user_has_remove_av_card\"]}",
                "user_tags {\"action\":\"remove\",\"tags\":[\"user_has_add_av_card\"]}")));
    }

    /** The capture screen's timeout, a cancel without an intent, then login with a wrong card, then without the terms. */
    @Test
    public void scanResultsTimeoutCountsAsFailedScanCancelDoesNotAndLoginNeedsValidCardAndTerms() {
        // Camera permission is granted here because this test actually builds and runs the capture
        // screen from the scan intent.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        AbPlusLoginActivity login = Robolectric.buildActivity(AbPlusLoginActivity.class).setup().get();

        Intent scan = startScan(login);
        ActivityController<ToolbarCaptureActivity> capture = Robolectric.buildActivity(ToolbarCaptureActivity.class, scan).setup();
        // Advancing the main looper by 30 seconds lets the capture screen's timeout fire, so it
        // finishes with the TIMEOUT extra set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        ShadowActivity captured = shadowOf(capture.get());
        assertTrue(capture.get().isFinishing());
        assertTrue(captured.getResultIntent().getBooleanExtra(Intents.Scan.TIMEOUT, false));
        // Forwarding the capture screen's own result code and intent means the login screen
        // handles a genuine timeout, which counts as one failed scan and shows the invalid-scan
        // dialog.
        shadowOf(login).receiveResult(scan, captured.getResultCode(), captured.getResultIntent());
        assertEquals(login.getString(R.string.dlg_ab_plus_invalid_scan), message(latestDialog()));
        assertEquals(1, PrefsUtils.scanTries);

        latestDialog().dismiss();
        // A cancel with a null intent is not counted, so scanTries stays at 1, no dialog shows and
        // the scan button remains.
        shadowOf(login).receiveResult(startScan(login), Activity.RESULT_CANCELED, null);
        assertEquals(1, PrefsUtils.scanTries);
        assertFalse(latestDialog().isShowing());
        assertEquals(View.VISIBLE, login.findViewById(R.id.cl_scan_card_btn).getVisibility());

        CheckBox terms = login.findViewById(R.id.cb_terms_of_registration);
        // This 13-digit number is rejected on login with the invalid-card dialog, and after OK the
        // scan button is shown again.
        shadowOf(login).receiveResult(startScan(login), Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, "0471234567890"));
        terms.setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.dlg_msg_invalid_card_number2), message(latestDialog()));
        pressOk(latestDialog());
        assertEquals(View.VISIBLE, login.findViewById(R.id.cl_scan_card_btn).getVisibility());

        shadowOf(login).receiveResult(startScan(login), Activity.RESULT_OK, new Intent().putExtra(Intents.Scan.RESULT, CARD));
        terms.setChecked(false);
        // The dialog count is recorded so the next check proves exactly one new dialog, the
        // accept-terms one, came from a login without the terms.
        int shown = ShadowDialog.getShownDialogs().size();
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.dlg_ab_plus_accept_terms), message(latestDialog()));
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        // Without the terms nothing is stored and the screen stays open.
        assertEquals("", PrefsUtils.getCardNumber());
        assertFalse(login.isFinishing());
    }

    @Test
    public void afterFiveFailedScansTheNumberIsTypedAndChecked() {
        AbPlusLoginActivity login = Robolectric.buildActivity(AbPlusLoginActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            // Unlike the null intent in the previous test, a cancel carrying an empty intent
            // counts as a failed scan, so five of these reach the limit.
            shadowOf(login).receiveResult(startScan(login), Activity.RESULT_CANCELED, new Intent());
        }
        assertEquals(View.VISIBLE, login.findViewById(R.id.cl_scan_card_btn).getVisibility());

        // Past the limit, the scan button starts no capture screen. It reveals the manual field
        // et_card_number2 and hides itself.
        login.findViewById(R.id.cl_scan_card_btn).performClick();
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        EditText typed = login.findViewById(R.id.et_card_number2);
        assertEquals(View.VISIBLE, typed.getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.cl_scan_card_btn).getVisibility());

        typed.setText("0479876543216");
        ((CheckBox) login.findViewById(R.id.cb_terms_of_registration)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
        assertEquals(login.getString(R.string.dlg_ab_plus_login_success), message(latestDialog()));
        // The typed card is already stored while the success dialog is still showing, without OK
        // being pressed.
        assertEquals("0479876543216", PrefsUtils.getCardNumber());
    }

    /**
     * What the app's next SDK call would send at once is sent: the re-init after the server's
     * preferences sends the application data, then the device info, both forced. Tags queued
     * after this wait for ten entries or a forced one, whenever the batches' replies come.
     */
    private void startSendsSettled() {
        // Both flags must be true before init(): registration, and device info enabled as set by
        // the server's preferences.
        waitFor("registration and the server's preferences", () -> WarpUtils.isRegisteredWarply(app) && WarpUtils.getIsDEVICEINFOENABLED(app));
        Warply.getInitializer(app).init();
        // Waits until the SDK's database holds no forced requests, meaning the forced sends queued
        // by init() have gone out.
        waitFor("the forced sends", () -> !WarplyDBHelper.getInstance(app).isForceRequestsExist());
    }

    /**
     * Each call clicks the scan button and takes the next started-for-result intent from the
     * shadow, so calls must match the starts one for one.
     */
    private static Intent startScan(AbPlusLoginActivity login) {
        login.findViewById(R.id.cl_scan_card_btn).performClick();
        return shadowOf(login).getNextStartedActivityForResult().intent;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void pressOk(AlertDialog dialog) {
        // These dialogs confirm with the neutral button. Idling afterwards runs the work the click
        // posts, such as finishing the activity.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** What waits in the SDK's queue, as "microapp entity" lines. */
    private List<String> queue() {
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if a column read throws.
        try (Cursor cursor = WarplyDBHelper.getInstance(app).getAllRequests()) {
            while (cursor.moveToNext()) {
                rows.add(cursor.getString(cursor.getColumnIndex("microapp")) + " " + cursor.getString(cursor.getColumnIndex("entity")));
            }
        }
        return rows;
    }

    /** The server's device context, only the given part. */
    private JSONObject deviceContext(String part) {
        try {
            // The context endpoint is addressed by the app's UUID and filtered by the path query,
            // and the X-Web-Id header tells the server which device's context to return.
            URL url = new URL(WarplyProperty.getServerUrl(app) + "/api/mobile/v2/" + WarplyProperty.getAppUuid(app) + "/context/?path=" + part);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("X-Web-Id", WarpUtils.getWebId(app));
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("context");
            }
        } catch (Exception e) {
            // Any network or JSON failure, including a reply without a "context" object, becomes
            // an AssertionError, so the test fails and callers need no throws clause.
            throw new AssertionError(e);
        }
    }
}
