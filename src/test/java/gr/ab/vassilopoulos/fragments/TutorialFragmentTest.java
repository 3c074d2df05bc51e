/*
 * Drives MainActivity under Robolectric to check when the tutorial overlay appears and how it goes
 * away. The opening count kept by PrefsUtils decides what the overlay offers. In the first test
 * the five pages show one at a time with the start drawer locked closed. Later openings offer a
 * close button, and a third shows nothing. Fragment changes commit on the main looper, so each
 * check on the fragment manager follows an idle.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.activities.TutorialActivity;
import gr.ab.vassilopoulos.util.PrefsUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TutorialFragmentTest extends AppTestBase {

    /**
     * Page views in the order the next button walks them; exactly one is expected visible at a
     * time.
     */
    private static final int[] PAGES = {R.id.tutorial_page_one, R.id.tutorial_page_two, R.id.tutorial_page_three,
        R.id.tutorial_page_four, R.id.tutorial_page_five};

    @Test
    public void firstOpeningShowsFivePagesAndTheDrawerRowShowsThemAgain() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launchSplash()).setup().get();

        // This opening shows the container with no close button, so next is the way through.
        assertEquals(View.VISIBLE, main.findViewById(R.id.fl_tutorial_container).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.tv_tutorial_close).getVisibility());
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // While the tutorial shows, the drawer cannot be opened from the start edge.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        // Five rounds: page 0 alone visible, click next, page 1 alone visible, and so on. The
        // fifth click, made on the last page, ends the tutorial instead of moving on.
        for (int page = 0; page < PAGES.length; page++) {
            for (int other = 0; other < PAGES.length; other++) {
                assertEquals(other == page ? View.VISIBLE : View.GONE, main.findViewById(PAGES[other]).getVisibility());
            }
            main.findViewById(R.id.tv_tutorial_next_page).performClick();
        }
        // The fragment removal runs only when the looper is idled, so it must run before the
        // manager is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_tutorial_container));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));

        ((ListView) main.findViewById(R.id.menu_content)).performItemClick(null, 8, 0);
        // The drawer menu row at position 8, clicked just above, must start TutorialActivity for a
        // result.
        var started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(TutorialActivity.class.getName(), started.intent.getComponent().getClassName());
        // Built from that intent, TutorialActivity is already finishing after setup.
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, started.intent).setup().get();
        assertTrue(tutorial.isFinishing());
        // Hands main the tutorial's result code with no data, as on a return. Idling then runs the
        // transaction that puts the fragment back at page one.
        shadowOf(main).receiveResult(started.intent, shadowOf(tutorial).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fl_tutorial_container) instanceof TutorialFragment);
        assertEquals(View.VISIBLE, main.findViewById(R.id.tutorial_page_one).getVisibility());
    }

    @Test
    public void secondOpeningOffersCloseAndBackLeavesWhileShownAndThirdOpeningShowsNone() {
        // Marks the app as installed before and opened twice, so the activities below, built
        // without the splash intent, take the second-opening path.
        PrefsUtils.setIsFirstAppInstallation(false);
        PrefsUtils.setNumberOfAppOpenings(2);
        // Back while the tutorial shows finishes the whole activity rather than only closing the
        // tutorial.
        MainActivity leaving = Robolectric.buildActivity(MainActivity.class).setup().get();
        leaving.onBackPressed();
        assertTrue(leaving.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tutorial_close).getVisibility());
        // Close removes the fragment and unlocks the drawer, as finishing the pages does.
        main.findViewById(R.id.tv_tutorial_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentById(R.id.fl_tutorial_container));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, ((DrawerLayout) main.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));
        // With the tutorial gone, back on the pager's first item keeps the activity open.
        main.onBackPressed();
        assertEquals(0, ((ViewPager) main.findViewById(R.id.main_pager)).getCurrentItem());
        assertFalse(main.isFinishing());

        // A third opening has the container gone from the start.
        PrefsUtils.setNumberOfAppOpenings(3);
        MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, third.findViewById(R.id.fl_tutorial_container).getVisibility());
    }
}
