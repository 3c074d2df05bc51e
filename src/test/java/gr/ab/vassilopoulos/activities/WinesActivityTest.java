/*
 * Opens the wine list with codes in the same extra the recipe details screen sends, after @Before
 * waits for device registration. One test checks that the wines found for two codes fill one
 * ViewPager page each. The other checks both dialog endings: no wine for the code, whose neutral
 * button closes the screen, and a refused request after the web id is changed.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;

import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.utils.WarpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class WinesActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void register() {
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
    }

    /**
     * Copies the varargs into an ArrayList, the type putStringArrayListExtra takes.
     */
    private WinesActivity openWines(String... codes) {
        return Robolectric.buildActivity(WinesActivity.class, new Intent(app, WinesActivity.class)
            .putStringArrayListExtra(RecipeDetailsActivity.KEY_SELECTED_WINES, new ArrayList<>(List.of(codes)))).setup().get();
    }

    /**
     * Gives null both with no dialog and with a dismissed one, so a waitFor on it stays false
     * until the wanted dialog is up.
     */
    private static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void theWinesOfTheCodesComeFromTheServerOnePerPage() {
        WinesActivity wines = openWines("W1003", "W1004");
        ViewPager pager = wines.findViewById(R.id.wines_pager);
        // The adapter is set only once the wines arrive, so its presence marks the reply.
        waitFor("the wines", () -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        // Pages are counted on their own because the pager creates its child views after the
        // adapter is set.
        waitFor("both pages", () -> pager.getChildCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            names.add(((TextView) pager.getChildAt(i).findViewById(R.id.tv_wine_name)).getText().toString());
        }
        // The names are compared in the pager's child order.
        assertEquals(List.of("Αγιωργίτικο Νεμέας", "Ξινόμαυρο Νάουσας"), names);
    }

    @Test
    public void noWineOfTheCodesOrARefusedRequestEndsInADialog() {
        WinesActivity none = openWines("W9999");
        // The wait compares the exact text, so only the no-wines dialog ends it.
        waitFor("the dialog", () -> app.getString(R.string.dlg_no_wines).equals(dialogMessage()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // Idling runs the work the neutral button's click posted, after which the activity is
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(none.isFinishing());

        // Changed after the first screen is done, so only the second screen's request uses the
        // unknown id.
        WarpUtils.setWebId(app, "unknown-device");
        openWines("W1001");
        waitFor("the error dialog", () -> app.getString(R.string.dlg_msg_network_error).equals(dialogMessage()));
    }
}
