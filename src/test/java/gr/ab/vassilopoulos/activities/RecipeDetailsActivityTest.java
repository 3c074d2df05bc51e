/*
 * Checks the recipe details screen in one scenario, built from the first recipe of the stub
 * server's recipes.json. It switches between the ingredients and execution tabs and reads the HTML
 * the WebView last loaded. It then toggles the favourite and checks both the drawable beside the
 * name and the favourites map in Paper, and finally opens the wine list. The AsyncTask serial
 * executor is held while the screen is created, so the first favourite tap lands before the stored
 * favourites are read; that read is let through only later.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.SparseArray;
import android.webkit.WebView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.models.Recipe;

import io.paperdb.Paper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class RecipeDetailsActivityTest extends AppTestBase {

    @Test
    public void tabsSwitchIngredientsAndExecutionTheFavouriteIsKeptInPaperAndWinesOpenWithTheRecipesCodes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a recipe of the server's data, parsed as the recipes page parses it
        Recipe recipe = new Recipe(new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/server/data/recipes.json")), "UTF-8")).getJSONObject(0));
        // a tap on the favourite before the stored favourites are read changes nothing
        CountDownLatch held = new CountDownLatch(1);
        // The latch blocks the serial executor, which runs one task at a time, so the activity's
        // favourites read queues behind this task until countDown.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
        RecipeDetailsActivity details = Robolectric.buildActivity(RecipeDetailsActivity.class,
            new Intent(app, RecipeDetailsActivity.class).putExtra("key_recipe", recipe)).setup().get();
        // With the read still queued this tap must do nothing; if it stored the recipe, the later
        // removal would leave a favourite behind.
        details.findViewById(R.id.btn_favorite).performClick();
        // Released only after the tap, so the queued read runs now on the executor's thread.
        held.countDown();
        WebView content = details.findViewById(R.id.wv_recipe_content);
        TextView title = details.findViewById(R.id.tv_recipe_content_title);
        // Ingredients are the tab shown first.
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("200 γρ. φέτα"));

        details.findViewById(R.id.btn_recipe_execution).performClick();
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("Κόβουμε τα λαχανικά"));
        assertEquals(app.getString(R.string.execution), title.getText().toString());
        details.findViewById(R.id.btn_ingredients).performClick();
        assertTrue(shadowOf(content).getLastLoadDataWithBaseURL().data.contains("200 γρ. φέτα"));
        assertEquals(app.getString(R.string.ingredients), title.getText().toString());

        // the stored favourites are read by an AsyncTask (serial executor): let that read deliver first
        CountDownLatch read = new CountDownLatch(1);
        // The serial executor keeps order, so once this countDown runs, the earlier favourites
        // read has finished in the background.
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();
        // Idling the main looper delivers that read's result to the screen before the favourite is
        // tapped.
        shadowOf(Looper.getMainLooper()).idle();
        TextView name = details.findViewById(R.id.tv_recipe_name);
        details.findViewById(R.id.btn_favorite).performClick();
        // A left compound drawable on the name marks the recipe as a favourite; waitFor polls
        // until the save reaches the view.
        waitFor("the favourite saved", () -> name.getCompoundDrawables()[0] != null);
        SparseArray<Recipe> favourites = Paper.book().read("key_favorites");
        // The SparseArray is looked up at key 1, where this recipe is expected.
        assertEquals("Χωριάτικη σαλάτα", favourites.get(1).getTitle());
        details.findViewById(R.id.btn_favorite).performClick();
        waitFor("the favourite removed", () -> name.getCompoundDrawables()[0] == null);
        // Removing the only favourite leaves no key in Paper at all, so read gives null rather
        // than an empty array.
        assertNull(Paper.book().read("key_favorites"));

        details.findViewById(R.id.btn_wine).performClick();
        Intent wines = shadowOf(app).getNextStartedActivity();
        assertEquals(WinesActivity.class.getName(), wines.getComponent().getClassName());
        // The codes reach WinesActivity as a string array list under KEY_SELECTED_WINES, in the
        // recipe's order.
        assertEquals(List.of("W1001", "W1002"), wines.getStringArrayListExtra(RecipeDetailsActivity.KEY_SELECTED_WINES));
    }
}
