/*
 * Opens NewsDetailsActivity from the news page's tiles, each tile choosing what it shows. Press
 * releases load into a RecyclerView, a tap puts the article fragment in fl_news_container, back
 * removes it and then finishes, and a recreate keeps the article. Magazines load into a ViewPager:
 * on a mobile network a tap first asks with a dialog, while on Wi-Fi it opens WarpViewActivity at
 * once. openFromNewsPage and network prepare these states, and assertMagazineOpened checks the
 * started session.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.PrefsUtils;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class NewsDetailsActivityTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pressReleasesListTheServersNewsAndOpenTheTappedArticle() {
        NewsDetailsActivity news = openFromNewsPage(R.id.fl_press_release);
        RecyclerView list = news.findViewById(R.id.rv_news);
        // Exactly three press releases are expected from the server.
        waitFor("the press releases", () -> list.getChildCount() == 3);

        list.getChildAt(0).performClick();
        // Idling lets the fragment transaction posted by the click commit before the article is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        View article = news.findViewById(R.id.fl_news_container);
        assertEquals("Νέο κατάστημα στην Κηφισιά", ((TextView) article.findViewById(R.id.tv_news_title)).getText().toString());
        assertTrue(((TextView) article.findViewById(R.id.tv_news_article)).getText().toString().startsWith("Ένα νέο κατάστημα"));

        // The first back only removes the article fragment, and the second finishes the screen.
        news.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(news.getSupportFragmentManager().findFragmentById(R.id.fl_news_container));
        news.onBackPressed();
        assertTrue(news.isFinishing());

        // an open article is shown again when the screen is recreated, as after a rotation
        ActivityController<NewsDetailsActivity> again = Robolectric.buildActivity(NewsDetailsActivity.class, news.getIntent()).setup();
        RecyclerView articles = again.get().findViewById(R.id.rv_news);
        waitFor("the press releases", () -> articles.getChildCount() == 3);
        articles.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and rebuilds it from saved state, as a rotation would,
        // and the article fragment must be restored.
        View recreated = again.recreate().get().findViewById(R.id.fl_news_container);
        assertEquals("Νέο κατάστημα στην Κηφισιά", ((TextView) recreated.findViewById(R.id.tv_news_title)).getText().toString());
    }

    @Test
    public void magazinesOpenAtOnceOnWifiAndAfterAskingOtherwise() {
        NewsDetailsActivity news = openFromNewsPage(R.id.fl_magazines);
        ViewPager pager = news.findViewById(R.id.news_viewpager);
        waitFor("the magazines", () -> pager.getChildCount() > 0);
        assertEquals(2, pager.getAdapter().getCount());
        View page = pager.getChildAt(0);
        assertEquals("Περιοδικό Μαρτίου", ((TextView) page.findViewById(R.id.tv_campaign_title)).getText().toString());

        // On a mobile connection, tapping a magazine starts nothing until the user confirms in the
        // dialog.
        network(ConnectivityManager.TYPE_MOBILE);
        page.performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // The positive button confirms; idling runs the start of WarpViewActivity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertMagazineOpened();

        network(ConnectivityManager.TYPE_WIFI);
        page.performClick();
        assertMagazineOpened();
        // The latest dialog is still the earlier one, so on Wi-Fi the magazine opened without
        // asking.
        assertEquals(ask, ShadowDialog.getLatestDialog());
    }

    private NewsDetailsActivity openFromNewsPage(int tile) {
        PrefsUtils.setNumberOfAppOpenings(3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("registration and settings", () -> WarpUtils.isRegisteredWarply(app)
            && WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS));
        ((ListView) main.findViewById(R.id.menu_content)).performItemClick(null, 6, 0);
        main.findViewById(tile).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(NewsDetailsActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(NewsDetailsActivity.class, started).setup().get();
    }

    private void network(int type) {
        // Replaces the active network with a connected, available one of the given type and
        // subtype 0, which the magazine tap reads to decide whether to ask.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private void assertMagazineOpened() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WarpViewActivity.class.getName(), started.getComponent().getClassName());
        // Each open must start WarpViewActivity with this magazine's session uuid.
        assertEquals("5f1c0a3e2b7d4e8f9a0b1c2d3e4f5a09", started.getStringExtra("session_uuid"));
    }
}
