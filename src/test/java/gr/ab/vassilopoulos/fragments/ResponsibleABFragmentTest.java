/*
 * Opens MainActivity with the opening count at 3, picks drawer row 5, and taps each of the three
 * tiles in turn. Each tap must start ResponsibleABDetailsActivity, which the test builds from the
 * started intent. It checks the toolbar title, that the text starts with that title on its own
 * line with no HTML tags left, and that the image loads.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.activities.ResponsibleABDetailsActivity;
import gr.ab.vassilopoulos.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ResponsibleABFragmentTest extends AppTestBase {

    @Test
    public void eachTileOpensItsDetailsWithTitleImageAndHtmlText() {
        PrefsUtils.setNumberOfAppOpenings(3);
        // The drawer's item click is then made with no row view, position 5 and id 0.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.menu_content)).performItemClick(null, 5, 0);

        int[] tiles = {R.id.fl_human, R.id.fl_products, R.id.fl_environment};
        String[] titles = {"Άνθρωπος", "Προϊόντα", "Περιβάλλον"};
        for (int i = 0; i < tiles.length; i++) {
            main.findViewById(tiles[i]).performClick();
            // Taking each intent off the queue leaves the next loop round only its own tile's
            // intent.
            Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ResponsibleABDetailsActivity.class.getName(), started.getComponent().getClassName());
            ResponsibleABDetailsActivity details = Robolectric.buildActivity(ResponsibleABDetailsActivity.class, started).setup().get();

            assertEquals(titles[i], ((TextView) details.findViewById(R.id.tv_toolbar_title)).getText().toString());
            String text = ((TextView) details.findViewById(R.id.tv_responsible_ab_content)).getText().toString();
            // The text doubles as the failure message; no "<" means the HTML was rendered to plain
            // text, not shown as markup.
            assertTrue(text, text.startsWith(titles[i] + "\n") && !text.contains("<"));
            ImageView image = details.findViewById(R.id.iv_responsible_ab_logo);
            // The image loads after setup, so its drawable is polled for.
            waitFor("the image", () -> image.getDrawable() != null);
        }
    }
}
