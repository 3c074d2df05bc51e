/*
 * Exercises the main screen: the inbox badge and drawer rows, drawer rows switching ViewPager
 * pages and starting other screens, and the order in which back closes things. drawn forces a
 * frame on each poll so the drawer's slide can finish inside waitFor conditions, and assertStarted
 * checks the next activity the application started.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void mainScreenShowsToolbarPagesAndDrawerAndOpensItsScreens() {
        PrefsUtils.setNumberOfAppOpenings(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchSplash()).setup().get();

        TextView badge = main.findViewById(R.id.tv_toolbar_inbox_count);
        waitFor("the inbox badge", () -> badge.getVisibility() == View.VISIBLE);
        // The unread count "2" appears on the toolbar badge and, below, only on drawer row 0.
        assertEquals("2", badge.getText().toString());
        ListView rows = main.findViewById(R.id.menu_content);
        String[] names = main.getResources().getStringArray(R.array.navigationStringArray);
        for (int i = 0; i < names.length; i++) {
            // getView with a null convertView inflates every row, including those not laid out on
            // screen.
            View row = rows.getAdapter().getView(i, null, rows);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_drawer_item_title)).getText().toString());
            TextView unread = row.findViewById(R.id.tv_unread_drawer_inbox);
            assertEquals(i == 0 ? "2" : "", unread.getVisibility() == View.VISIBLE ? unread.getText().toString() : "");
        }

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.btn_toolbar_menu).performClick();
        waitFor("the drawer to open", () -> drawn(main) && drawer.isDrawerOpen(Gravity.START));
        ViewPager pager = main.findViewById(R.id.main_pager);
        String[] pages = {"Offers", "Recipes", "AbPlus", "Stores", "ResponsibleAB", "News"};
        assertEquals(pages.length, pager.getAdapter().getCount());
        // Drawer row n selects pager item n - 1 and its fragment type; the filter button is
        // visible only for rows 2 and 4, the Recipes and Stores pages.
        for (int row = pages.length; row >= 1; row--) {
            rows.performItemClick(null, row, 0);
            assertEquals(row - 1, pager.getCurrentItem());
            assertEquals(pages[row - 1] + "Fragment", ((MainActivity.PagesAdapter) pager.getAdapter()).getItem(row - 1).getClass().getSimpleName());
            assertEquals(row == 2 || row == 4 ? View.VISIBLE : View.GONE, main.findViewById(R.id.btn_filter).getVisibility());
        }
        // Choosing a page from the drawer closes it.
        waitFor("the drawer to close", () -> drawn(main) && !drawer.isDrawerOpen(Gravity.START));

        main.findViewById(R.id.btn_toolbar_inbox).performClick();
        assertStarted(InboxActivity.class);
        main.findViewById(R.id.layout_my_card).performClick();
        assertStarted(MyAbPlusCardActivity.class);
        // Row 0 opens the inbox, row 7 the newsletter and row 10 the card screen, like the toolbar
        // buttons above.
        rows.performItemClick(null, 0, 0);
        assertStarted(InboxActivity.class);
        rows.performItemClick(null, 7, 0);
        assertStarted(NewsletterActivity.class);
        rows.performItemClick(null, 10, 0);
        assertStarted(MyAbPlusCardActivity.class);
    }

    @Test
    public void backClosesTheDrawerThenScrollsUpThenGoesToThePreviousPageAndLeavesFromTheFirst() {
        PrefsUtils.setNumberOfAppOpenings(3);
        // As on a phone used by touch (no focus scrolls the pages)
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        ((ListView) screen.get().findViewById(R.id.menu_content)).performItemClick(null, 5, 0);
        // as after a rotation: the pager gets back the pages it held
        MainActivity main = screen.recreate().get();
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        ViewPager pager = main.findViewById(R.id.main_pager);
        main.findViewById(R.id.btn_toolbar_menu).performClick();
        waitFor("the drawer to open", () -> drawn(main) && drawer.isDrawerOpen(Gravity.START));

        // Back first closes the open drawer, and nothing else happens on that press.
        main.onBackPressed();
        waitFor("the drawer to close", () -> drawn(main) && !drawer.isDrawerOpen(Gravity.START));
        // Item 4 is the page selected by row 5. Its scroll view is moved down so the next back
        // scrolls it to the top instead of changing page.
        ScrollView page = ((MainActivity.PagesAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.page_scroll);
        page.scrollTo(0, 200);
        assertEquals(200, page.getScrollY());
        main.onBackPressed();
        waitFor("the page to scroll up", () -> drawn(main) && page.getScrollY() == 0);
        // With the page at the top, each back goes to the previous page, four presses from item 4
        // to 0, and none finishes the screen.
        for (int item = 4; item > 0; item--) {
            assertEquals(item, pager.getCurrentItem());
            main.onBackPressed();
        }
        assertFalse(main.isFinishing());
        // Only a back on the first page leaves the screen.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /** Robolectric draws no frames, and the drawer slides as the screen is drawn. */
    private static boolean drawn(Activity activity) {
        // Draws the whole window into an offscreen bitmap of its size, and always returns true so
        // it can lead an && condition and run once per poll.
        View screen = activity.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        return true;
    }

    private void assertStarted(Class<?> activity) {
        // Consumes the next started intent, so calls must follow the starts in order.
        assertEquals(activity.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
