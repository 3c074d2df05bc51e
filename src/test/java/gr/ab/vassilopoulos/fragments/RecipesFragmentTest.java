/*
 * Drives the recipes page of MainActivity with real touch events against the stub server.
 * openRecipesPage builds a main screen, jumps the ViewPager to page 1 and keeps the controller and
 * the page's root view in fields, so tap and swipeUp act on the latest screen. The tests cover
 * paging: five recipes from the server, then two more after a swipe at the list's end. They also
 * cover the filter panel's favourites, ingredient, most-recent and all views. The last test covers
 * the Paper copy of paged recipes, which a new screen uses while under ten minutes old and ignores
 * after.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.activities.RecipeDetailsActivity;
import gr.ab.vassilopoulos.models.Recipe;
import gr.ab.vassilopoulos.ui.adapters.abs.RecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import ly.warp.sdk.utils.WarpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

public class RecipesFragmentTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced on each openRecipesPage call, along with page; pause and stop on it write the Paper
     * copy.
     */
    private ActivityController<MainActivity> main;
    private View page;

    /**
     * The main screen (tutorial seen) in touch mode, as a finger leaves a phone, moved to its recipes
     * page at once (a smooth move would need drawn frames); waits for the first recipes.
     */
    private RecyclerView openRecipesPage() {
        PrefsUtils.setNumberOfAppOpenings(3);
        // The recipe requests need a registered device, so the page isn't opened before that.
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ViewPager pager = main.get().findViewById(R.id.main_pager);
        pager.setCurrentItem(1, false);
        page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(1).getView();
        RecyclerView list = page.findViewById(R.id.llv_recipes);
        // A non-empty adapter marks the server's first page as arrived.
        waitFor("the first recipes", () -> list.getAdapter().getItemCount() > 0);
        return list;
    }

    @SuppressWarnings("unchecked")
    private static List<Integer> ids(RecyclerView list) {
        List<Integer> ids = new ArrayList<>();
        for (Recipe recipe : ((RecyclerViewArrayAdapter<Recipe, ?>) list.getAdapter()).getItems()) {
            ids.add(recipe.getId());
        }
        return ids;
    }

    private void tap(int id) {
        page.findViewById(id).performClick();
    }

    /**
     * A finger's swipe from near the bottom of the view's part on screen to the top of the screen,
     * resting there before it lifts (no fling: Robolectric doesn't draw the frames that end one).
     */
    private void swipeUp(View view) {
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        float x = shown.centerX();
        // Ten pixels above the bottom edge, so the down lands inside the view's visible part.
        float from = shown.bottom - 10;
        long down = SystemClock.uptimeMillis();
        main.get().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, from, 0));
        // Ten moves 16 ms apart walk y linearly from the start to 10: with from = 610, step 1 is
        // at 610 - 600 * 1 / 10 = 550 and step 10 at 10.
        for (int i = 1; i <= 10; i++) {
            main.get().dispatchTouchEvent(MotionEvent.obtain(down, down + i * 16, MotionEvent.ACTION_MOVE, x, from - (from - 10) * i / 10, 0));
        }
        // A move at the same point, 340 ms after the last step, drops the tracked velocity to
        // about zero, so lifting doesn't start a fling.
        main.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 500, MotionEvent.ACTION_MOVE, x, 10, 0));
        main.get().dispatchTouchEvent(MotionEvent.obtain(down, down + 516, MotionEvent.ACTION_UP, x, 10, 0));
        // Idling runs whatever the gesture posted, such as a page load triggered by the scroll.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pinned to a 360x640 dp xhdpi screen, so swipe distances and the rows that fit are the same
     * on every run.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void firstPageOfFiveComesFromTheServerSwipingPagesInTheRestAndATapOpensTheRecipe() {
        RecyclerView list = openRecipesPage();
        assertEquals(List.of(1, 2, 3, 4, 5), ids(list));

        View title = page.findViewById(R.id.page_title_content);
        swipeUp(title);
        // The first swipe scrolls the outer page_scroll by at least the title's height, so the
        // next swipe reaches the list.
        assertTrue(page.findViewById(R.id.page_scroll).getScrollY() >= title.getHeight());
        swipeUp(list);
        // The second swipe brings the list to its end, which loads the next page.
        waitFor("the second page", () -> list.getAdapter().getItemCount() > 5);
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), ids(list));
        // a row that showed a rated recipe, bound to the one without a difficulty, shows no rating
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder bound first to the rated position 1, then to position 6, so a rating left
        // from the first binding would show.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        adapter.bindViewHolder(row, 6);
        // A delta of 0 asks for an exact 0 rating.
        assertEquals(0, ((RatingBar) row.itemView.findViewById(R.id.rb_recipe_difficulty)).getRating(), 0);

        list.scrollToPosition(6);
        // findViewHolderForAdapterPosition gives null until the row is laid out, hence the wait
        // after scrolling.
        waitFor("the last row", () -> list.findViewHolderForAdapterPosition(6) != null);
        list.findViewHolderForAdapterPosition(6).itemView.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(RecipeDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The whole recipe travels as a Serializable extra under key_recipe.
        assertEquals("Ρυζόγαλο", ((Recipe) details.getSerializableExtra("key_recipe")).getTitle());
    }

    @Test
    public void filterPanelShowsTheRecipesOfCheckedIngredientsTheMostRecentOrAllAndSaysWhenNoneIsFavourite() {
        RecyclerView list = openRecipesPage();
        View filter = main.get().findViewById(R.id.btn_filter);
        // The filter button stays disabled until the ingredients have loaded.
        waitFor("the ingredients", filter::isEnabled);
        filter.performClick();

        tap(R.id.btn_favorite_recipes);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dlg_msg_no_favorites), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog leaves the list as it was: still the first five recipes.
        assertEquals(List.of(1, 2, 3, 4, 5), ids(list));

        ViewGroup ingredients = page.findViewById(R.id.llv_ingredients);
        View feta = null;
        for (int i = 0; i < ingredients.getChildCount(); i++) {
            TextView name = ingredients.getChildAt(i).findViewById(R.id.tv_ingredient_name);
            // Rows without a tv_ingredient_name are skipped by the null check; the last match
            // wins.
            if (name != null && name.getText().toString().equals("Φέτα")) feta = ingredients.getChildAt(i);
        }
        assertNotNull(feta);
        // Clicking the checkbox toggles it, so feta becomes checked.
        feta.findViewById(R.id.cb_ingredient).performClick();
        tap(R.id.btn_show_filter_results);
        // Only recipes 1 and 4 of the stub data contain feta.
        waitFor("the recipes with feta", () -> ids(list).equals(List.of(1, 4)));

        tap(R.id.btn_most_recent_recipes);
        waitFor("the most recent recipes", () -> ids(list).equals(List.of(4, 6)));

        tap(R.id.btn_all_recipes);
        // All recipes means the first server page again, not the rows paged in before.
        waitFor("all recipes", () -> ids(list).equals(List.of(1, 2, 3, 4, 5)));
    }

    @Test
    public void pagedRecipesAndFavouritesComeBackFromPaperForTenMinutes() throws Exception {
        RecyclerView list = openRecipesPage();
        // A 50 px scroll brings the second page here; the wait expects exactly seven rows.
        list.scrollBy(0, 50);
        waitFor("the second page", () -> list.getAdapter().getItemCount() == 7);
        // Position 1 holds recipe 2, the one made a favourite below and found later under
        // favourites.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Robolectric doesn't launch the started intent, so the test builds the details screen
        // from it.
        ActivityController<RecipeDetailsActivity> details =
            Robolectric.buildActivity(RecipeDetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // the details screen reads the stored favourites with an AsyncTask (serial executor): let it deliver
        CountDownLatch read = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(read::countDown);
        read.await();
        shadowOf(Looper.getMainLooper()).idle();
        details.get().findViewById(R.id.btn_favorite).performClick();
        TextView name = details.get().findViewById(R.id.tv_recipe_name);
        waitFor("the favourite saved", () -> name.getCompoundDrawables()[0] != null);
        // Stopping the main screen writes the Paper copy; a positive cache time shows it was
        // written.
        main.pause().stop();
        waitFor("the recipes in Paper", () -> PrefsUtils.getLastCacheTime(RecipesFragment.RECIPES_CACHE_KEY) > 0);
        // Kept so the next visit's copy can be told apart by a later time.
        long copied = PrefsUtils.getLastCacheTime(RecipesFragment.RECIPES_CACHE_KEY);

        // a new main screen: the seven recipes paged in before (the server's first page has five), one a favourite
        RecyclerView again = openRecipesPage();
        // Seven rows, though the server's first page has five, so the list came from the copy.
        assertEquals(List.of(1, 2, 3, 4, 5, 6, 7), ids(again));
        // The progress bar stays hidden, as no first-page load was shown.
        assertEquals(View.GONE, page.findViewById(R.id.pb_recipe_list).getVisibility());
        tap(R.id.btn_favorite_recipes);
        waitFor("the favourites", () -> ids(again).equals(List.of(2)));
        main.pause().stop();
        // A second stop writes a fresh copy with a newer time than the first.
        waitFor("the copy of this visit", () -> PrefsUtils.getLastCacheTime(RecipesFragment.RECIPES_CACHE_KEY) > copied);

        // 11 minutes back, 660000 ms, is past the ten-minute limit, so the next screen ignores the
        // copy and shows the server's first five.
        PrefsUtils.setLastCacheTime(RecipesFragment.RECIPES_CACHE_KEY, System.currentTimeMillis() - 11 * 60_000);
        assertEquals(List.of(1, 2, 3, 4, 5), ids(openRecipesPage()));
    }
}
