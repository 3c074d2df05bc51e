/*
 * Tests the stores page: map markers and clusters, the list by distance or by name, the info view,
 * and the filter panel with its keyword search. It also covers a Play Services failure dialog and
 * the ten-minute Paper copy of stores. @Before clears the location manager singleton, grants the
 * location permissions, sets the opening count to 3 and waits for registration. openStoresPage
 * builds MainActivity, picks the drawer's stores row and waits until both the list and the map
 * hold stores. It keeps the controller, page root and GoogleMap in fields the helpers read;
 * opening a second screen replaces them, so helpers act on the latest one.
 */
package gr.ab.vassilopoulos.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.PlayServicesLocationManager;
import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.models.Store;
import gr.ab.vassilopoulos.ui.adapters.StoresRecyclerViewArrayAdapter;
import gr.ab.vassilopoulos.util.PrefsUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import ly.warp.sdk.utils.WarpUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class StoresFragmentTest extends AppTestBase {

    /**
     * Positions of three stub stores, matched against marker positions and the map's visible
     * region.
     */
    private static final LatLng SYNTAGMA = new LatLng(37.9752, 23.7343), KIFISIA = new LatLng(38.0742, 23.811),
        MAROUSI = new LatLng(38.05, 23.805);

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> main;
    private View page;
    private GoogleMap map;

    /** The app's location manager is a process-wide singleton bound to the first activity's services. */
    @Before
    public void forgetLocationManager() throws Exception {
        Field instance = PlayServicesLocationManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        // Nulling the static field makes the next getInstance build a manager bound to this test's
        // activity rather than an earlier test's.
        instance.set(null, null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        PrefsUtils.setNumberOfAppOpenings(3);
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
    }

    /** The main screen, its drawer's "stores" row tapped; waits for the map and the stores list. */
    private RecyclerView openStoresPage() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ListView drawer = main.get().findViewById(R.id.menu_content);
        // The adapter's real row view is passed so the listener gets what a tap would give, at
        // position and id 4.
        drawer.performItemClick(drawer.getAdapter().getView(4, null, drawer), 4, 4);
        ViewPager pager = main.get().findViewById(R.id.main_pager);
        // The stores fragment is at pager position 3.
        StoresFragment stores = (StoresFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(3);
        page = stores.getView();
        waitFor("the map", () -> stores.getChildFragmentManager().findFragmentById(R.id.map) != null);
        ((SupportMapFragment) stores.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        RecyclerView list = page.findViewById(R.id.rv_stores);
        // map is set by the getMapAsync callback above; waiting for markers as well as rows means
        // both views have the stores.
        waitFor("the stores", () -> list.getAdapter().getItemCount() > 0 && map.getMarkers().size() > 0);
        return list;
    }

    /** The user pages to the AB Plus page and back to the stores. */
    private void pageAwayAndBack() {
        ViewPager pager = main.get().findViewById(R.id.main_pager);
        // Moving to page 2 and back to 3 without animation shows the stores page again; the
        // no-location test relies on this to bring up the prompt.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(3, false);
    }

    private static List<String> names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (Store store : ((StoresRecyclerViewArrayAdapter) list.getAdapter()).getItems()) {
            // Drops the first three characters of each stored name, so "ΑΒ Σύνταγμα" compares as
            // "Σύνταγμα".
            names.add(store.getName().substring(3));
        }
        return names;
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private String shownStore() {
        View info = page.findViewById(R.id.map_info_view);
        // null when the info view is hidden, so a cluster tap can be checked as showing no store.
        return info.getVisibility() == View.VISIBLE ? ((TextView) info.findViewById(R.id.tv_store_name)).getText().toString() : null;
    }

    private void tap(int... ids) {
        for (int id : ids) {
            page.findViewById(id).performClick();
        }
    }

    @Test
    public void storesFromTheServerShowAsMarkersAndClustersAndAListByDistanceAndASelectedStoreInTheInfoView() {
        Location piraeus = new Location(LocationManager.GPS_PROVIDER);
        piraeus.setLatitude(37.94);
        piraeus.setLongitude(23.65);
        // Set before the page opens, so the list is sorted by distance from this point and the
        // camera starts on it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, piraeus);
        RecyclerView list = openStoresPage();

        // Sorting by distance comes after the location arrives, so the wait watches the first
        // name.
        waitFor("the list sorted by distance", () -> names(list).get(0).equals("Shop&Go Πειραιάς"));
        assertEquals(List.of("Shop&Go Πειραιάς", "Σύνταγμα", "Food Market Γλυφάδα", "Μαρούσι", "Κηφισιά"), names(list));
        assertEquals(new LatLng(37.94, 23.65), map.getCameraPosition().target);
        assertEquals(5, map.getMarkers().size());

        Marker syntagma = map.getMarkers().stream().filter(m -> m.getPosition().equals(SYNTAGMA)).findFirst().get();
        map.clickMarker(syntagma);
        assertEquals("ΑΒ Σύνταγμα", shownStore());

        tap(R.id.rb_stores_list);
        assertEquals(View.VISIBLE, list.getVisibility());
        waitFor("the list's rows", () -> list.findViewHolderForAdapterPosition(3) != null);
        // Row 3 in distance order is Μαρούσι.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("ΑΒ Μαρούσι", shownStore());
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(MAROUSI, map.getCameraPosition().target);
        // Picking a row hides the list, shows the map and centres it on the store at zoom 18.
        assertEquals(18, map.getCameraPosition().zoom, 0);

        // the user zooms out: the five stores become one cluster, whose tap hides the info view
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(SYNTAGMA, 8));
        // At zoom 8 the five stores are drawn as one cluster marker.
        waitFor("the cluster", () -> map.getMarkers().size() == 1);
        map.clickMarker(map.getMarkers().get(0));
        assertNull(shownStore());
    }

    @Test
    public void filtersKeepStoresWithEveryCheckedServiceAndOneOfTheCheckedTypesAndAKeywordMovesTheCameraToItsStores() {
        RecyclerView list = openStoresPage();
        View filter = main.get().findViewById(R.id.btn_filter);
        assertTrue(filter.isEnabled());
        filter.performClick();

        // Checked services must all match: only Μαρούσι has both.
        tap(R.id.cb_service_parking, R.id.cb_service_alpha_atm, R.id.btn_show_filter_results);
        waitFor("the store with both", () -> names(list).equals(List.of("Μαρούσι")));
        waitFor("its marker", () -> map.getMarkers().size() == 1);

        // Cleared first so the service checks don't carry over; checked types match if any one
        // does, giving three stores.
        tap(R.id.btn_clear_filters, R.id.cb_store_type_ab, R.id.cb_store_type_ab_city, R.id.btn_show_filter_results);
        waitFor("the stores of either type", () -> names(list).equals(List.of("Κηφισιά", "Μαρούσι", "Σύνταγμα")));
        // Checkboxes keep their state between applies, so adding parking narrows the three to two.
        tap(R.id.cb_service_parking, R.id.btn_show_filter_results);
        waitFor("those with parking", () -> names(list).equals(List.of("Κηφισιά", "Μαρούσι")));

        // The second tap unchecks that type, leaving the other type with parking, which matches no
        // store.
        tap(R.id.cb_store_type_ab, R.id.btn_show_filter_results);
        waitFor("no store", () -> list.getAdapter().getItemCount() == 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dlg_mgs_no_filtered_stores), message(dialog));
        waitFor("no markers", () -> map.getMarkers().isEmpty());

        // Clearing and applying with nothing checked brings back all five.
        tap(R.id.btn_clear_filters, R.id.btn_show_filter_results);
        waitFor("all stores", () -> names(list).size() == 5);
        AutoCompleteTextView search = main.get().findViewById(R.id.et_shop_search);
        assertEquals(View.VISIBLE, search.getVisibility());
        int north = -1;
        for (int i = 0; i < search.getAdapter().getCount(); i++) {
            if (search.getAdapter().getItem(i).equals("Βόρεια")) north = i;
        }
        // The listener is called directly with the keyword's position; north stays -1 if the
        // keyword is missing.
        search.getOnItemClickListener().onItemClick(null, null, north, north);
        LatLngBounds inView = map.getProjection().getVisibleRegion().latLngBounds;
        assertTrue(inView.contains(KIFISIA) && inView.contains(MAROUSI));
        // The keyword fits the camera to the northern stores, leaving Σύνταγμα outside.
        assertFalse(inView.contains(SYNTAGMA));
    }

    @Test
    public void anUnresolvablePlayServicesFailureShowsItsErrorDialogWhichARecreatedScreenDrops() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // The failure handler posts its dialog, so the looper is idled before the check.
        PlayServicesLocationManager.getInstance(main.get()).onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // as after a rotation: the fragment comes back without its dialog and goes
        MainActivity recreated = main.recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        // null on the recreated activity's fragment manager means the restored dialog fragment
        // removed itself.
        assertNull(recreated.getSupportFragmentManager().findFragmentByTag("GoogleServicesErrorDialogFragment"));
    }

    @Test
    public void withoutALocationTheListIsByNameAndForTenMinutesTheStoresComeFromPaper() {
        // location services are off: each main screen that shows the stores asks to turn them on
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off there is no location, so the list falls back to name order.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        RecyclerView list = openStoresPage();
        pageAwayAndBack();
        // Read after the page is shown again, which is when the prompt appears.
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dlg_msg_enable_location_services), message(prompt));
        List<String> byName = List.of("Food Market Γλυφάδα", "Shop&Go Πειραιάς", "Κηφισιά", "Μαρούσι", "Σύνταγμα");
        waitFor("the list sorted by name", () -> names(list).equals(byName));
        // The screen is stopped only once the copy's time is set, so the second screen has a copy
        // to use.
        waitFor("the stores in Paper", () -> PrefsUtils.getLastCacheTime("cache_stores") > 0);
        main.pause().stop();

        // the server no longer knows this device, so the stores can only come from Paper
        String webId = WarpUtils.getWebId(app);
        // The known id was saved above so the last part can restore it.
        WarpUtils.setWebId(app, "unknown-device");
        RecyclerView again = openStoresPage();
        pageAwayAndBack();
        Dialog promptAgain = ShadowDialog.getLatestDialog();
        // Each new main screen shows its own prompt, not the previous one.
        assertNotSame(prompt, promptAgain);
        assertTrue(promptAgain.isShowing());
        assertEquals(app.getString(R.string.dlg_msg_enable_location_services), message(promptAgain));
        waitFor("the list sorted by name", () -> names(again).equals(byName));
        // The markers come from the copy too.
        assertEquals(5, map.getMarkers().size());
        main.pause().stop();

        // ten minutes on, the stores are asked of the server again (and the time of the copy renewed)
        WarpUtils.setWebId(app, webId);
        long stale = System.currentTimeMillis() - 11 * 60_000;
        // 11 minutes back is past the ten-minute limit, so the next screen asks the server, and a
        // newer cache time shows the copy was renewed.
        PrefsUtils.setLastCacheTime("cache_stores", stale);
        openStoresPage();
        waitFor("a new copy", () -> PrefsUtils.getLastCacheTime("cache_stores") > stale);
    }
}
