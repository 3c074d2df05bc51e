/*
 * Drives the app's main screen in Robolectric and reports what it shows. Through AppTestBase's
 * waitFor, which runs the main looper, it waits for the inbox badge and for the page in view to
 * show more than three texts. It then prints the toolbar, drawer, tutorial overlay and page texts,
 * and draws the window into a PNG. Texts come from a recursive walk over visible views, and the
 * page in view is the pager child whose left edge equals the pager's scroll offset.
 */
package gr.ab.vassilopoulos;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import gr.ab.vassilopoulos.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The run (README): Robolectric hosts the app as a device would. It starts the application and the
 * launcher activity against the server stand-in, hands in the user's yes to the location
 * permissions, starts the activity the splash screen asks for, then prints what the main screen
 * shows and saves a screenshot of it to target/main-screen.png. Not part of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun extends AppTestBase {

    @Test
    public void run() throws Exception {
        // The intent from launchSplash starts MainActivity as the splash screen would, and setup()
        // takes it through create, start and resume.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launchSplash()).setup().get();
        TextView badge = (TextView) activity.findViewById(R.id.tv_toolbar_inbox_count);
        // The lambda reads the badge again on each check while waitFor runs the looper, so replies
        // handled on the looper can make it visible.
        waitFor("the inbox badge", () -> badge.getVisibility() == View.VISIBLE);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.main_pager);
        // If no child lines up with the scroll offset, pageInView gives null, texts returns an
        // empty list, and the wait goes on.
        waitFor("the page's content", () -> texts(pageInView(pager)).size() > 3);

        System.out.println("== Main screen ==");
        System.out.println("Toolbar: " + texts(activity.findViewById(R.id.toolbar)));
        System.out.println("Inbox badge: " + badge.getText());
        ListView drawer = (ListView) activity.findViewById(R.id.menu_content);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            // getView with a null convertView builds a fresh row for every position, so every row
            // is read, including rows not on screen.
            rows.addAll(texts(drawer.getAdapter().getView(i, null, drawer)));
        }
        System.out.println("Drawer: " + rows);
        System.out.println("Tutorial overlay: " + (activity.findViewById(R.id.fl_tutorial_container).getVisibility() == View.VISIBLE
            ? texts(activity.findViewById(R.id.fl_tutorial_container)) : "hidden"));
        System.out.println("Page " + pager.getCurrentItem() + ": " + texts(pageInView(pager)));

        View root = activity.getWindow().getDecorView();
        // Sized from the decor view's laid-out size; at the configured xhdpi, a density factor of
        // 2, 360 by 640 dp is 720 by 1280 pixels.
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 has no effect on the output.
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }

    private static View pageInView(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The pager scrolls by whole page offsets, so with 360 px pages the second page sits
            // at left 360 and is matched when scrollX is 360.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Invisible and gone views, and everything under them, are skipped, so a hidden overlay
        // adds no text.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Empty TextViews add nothing; other texts are trimmed, and the depth-first walk keeps
            // the children's order.
            texts.add(((TextView) view).getText().toString().trim());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
