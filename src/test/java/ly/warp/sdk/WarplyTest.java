/*
 * Calls the Warply SDK as the app does and checks the effects in what the server has stored and
 * what the SDK keeps on the device. Every test starts once the device holds a registration. Most
 * results arrive asynchronously: answer turns a CallbackReceiver into a value the test waits for.
 * deviceContext asks the server, through getContext, what it holds for this device. Inbox, update
 * and initialisation tests first load the server preferences. The WarplyDBHelper queue count tells
 * when batched entries have left.
 */
package ly.warp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.activities.MainActivity;
import gr.ab.vassilopoulos.activities.TermsActivity;

import ly.warp.sdk.activities.WarpViewActivity;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.SimpleCallbackReceiver;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.InboxStats;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyUserManager;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The SDK as its callers use it, against the server stand-in.
 */
public class WarplyTest extends AppTestBase {

    private Application app;

    /**
     * Runs before each test: the calls below need a web id, so the test waits for registration to
     * finish.
     */
    @Before
    public void registered() {
        app = RuntimeEnvironment.getApplication();
        waitFor("registration", () -> WarpUtils.isRegisteredWarply(app));
    }

    /**
     * What the call hands its receiver: the result, or the failure code as an Integer.
     */
    private static <T> Object answer(Class<T> type, java.util.function.Consumer<CallbackReceiver<T>> call) {
        // An AtomicReference carries the answer from the thread the SDK calls back on to the
        // waiting test thread.
        AtomicReference<Object> result = new AtomicReference<>();
        call.accept(new CallbackReceiver<T>() {
            @Override
            public void onSuccess(T data) {
                result.set(data);
            }

            @Override
            public void onFailure(int errorCode) {
                // The failure code is boxed, so callers tell it from data by its type. Either way
                // the reference turns non-null and the wait ends, but a success with null data
                // would leave it waiting.
                result.set(errorCode);
            }
        });
        waitFor("the answer", () -> result.get() != null);
        return result.get();
    }

    private JSONObject deviceContext() {
        // The reply's context object holds what the server has received for this device so far:
        // events, tags and device data. It is null if the reply lacks one.
        JSONObject reply = (JSONObject) answer(JSONObject.class, Warply::getContext);
        return reply.optJSONObject("context");
    }

    private void serverPreferences() {
        // No callback is passed. The test instead waits until the OFFERS micro app reads as
        // active, the sign that the preferences were stored.
        WarplyServerPreferencesManager.checkServerPreferences(null);
        waitFor("server preferences", () -> WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS));
    }

    @Test
    public void registeredDeviceGetsMicroappAnswersAndUnregisteredGetsMinusFour() throws Exception {
        JSONObject news = new JSONObject().put("action", "news");
        JSONObject reply = (JSONObject) answer(JSONObject.class, r -> Warply.postReceiveMicroappData("vassilopoulos", news, r));
        assertEquals(1, reply.getInt("status"));
        assertTrue(reply.getJSONObject("context").getJSONArray("MAPP_VASSILOPOULOS").length() > 0);

        // An empty web id makes the device count as unregistered, so the call fails with -4,
        // delivered as an Integer.
        WarpUtils.setWebId(app, "");
        Object failure = answer(JSONObject.class, r -> Warply.getMicroappData("vassilopoulos", r));
        assertEquals(-4, failure);
    }

    @Test
    public void nineQueuedEntriesStayAndTheTenthOrAForcedOneSendsTheBatch() throws Exception {
        // Each logged event waits in the SDK's database queue; nine stay unsent.
        WarplyDBHelper queue = WarplyDBHelper.getInstance(app);
        for (int i = 1; i <= 9; i++) {
            WarplyAnalyticsManager.logEvent("e" + i, null, null);
        }
        assertEquals(9, queue.getRequestsInQueueCount());

        // The tag is the tenth entry, which sends the batch. The server then holds the nine
        // events, with the tag in its own tags list.
        WarplyUserManager.addTag("tag1");
        waitFor("the batch", () -> queue.getRequestsInQueueCount() == 0);
        JSONObject context = deviceContext();
        assertEquals(9, context.getJSONArray("events").length());
        assertEquals("[\"tag1\"]", context.getJSONArray("tags").toString());

        // The forced flag sends this entry without waiting for ten; it lands after the nine
        // earlier events, at index 9.
        Warply.postMicroappData("inapp_analytics", new JSONObject().put("event_id", "forced"), true);
        waitFor("the forced batch", () -> queue.getRequestsInQueueCount() == 0);
        assertEquals("forced", deviceContext().getJSONArray("events").getJSONObject(9).getString("event_id"));
    }

    @Test
    public void inboxComesFromMemoryThenDiskThenTheNetwork() throws Exception {
        serverPreferences();
        // The cache is on, with a 600000 ms (10 minute) update interval; the request's signature
        // keys its cache timestamp.
        WarplyInboxRequest request = new WarplyInboxRequest().setUseCache(true).setCacheUpdateInterval(600000L);
        WarplyPreferences preferences = new WarplyPreferences(app);

        // The first call fetches ten campaigns and stamps the cache time. A second call within the
        // interval returns the same object from memory.
        CampaignList fetched = (CampaignList) answer(CampaignList.class, r -> Warply.getInbox(request, r));
        long fetchedAt = preferences.getInboxLastCachedTimeStamp(request.getSignature());
        assertTrue(fetchedAt > 0);
        assertEquals(10, fetched.size());
        assertSame(fetched, answer(CampaignList.class, r -> Warply.getInbox(request, r)));

        // Clearing the in-memory list through reflection sends the next call to disk. It returns a
        // new object with equal text and leaves the timestamp unchanged, so no fetch happened.
        java.lang.reflect.Field memory = Warply.class.getDeclaredField("mLastReceivedCampaigns");
        memory.setAccessible(true);
        memory.set(Warply.INSTANCE, null);
        CampaignList fromDisk = (CampaignList) answer(CampaignList.class, r -> Warply.getInbox(request, r));
        assertNotSame(fetched, fromDisk);
        assertEquals(fetched.toString(), fromDisk.toString());
        assertEquals(fetchedAt, preferences.getInboxLastCachedTimeStamp(request.getSignature()));

        // A timestamp of 0 is older than the 10 minute interval, so the next call fetches again
        // and stamps a new time.
        preferences.saveInboxLastCachedTimeStamp(request.getSignature(), 0);
        CampaignList refetched = (CampaignList) answer(CampaignList.class, r -> Warply.getInbox(request, r));
        assertNotSame(fromDisk, refetched);
        assertTrue(preferences.getInboxLastCachedTimeStamp(request.getSignature()) > 0);
    }

    @Test
    public void inboxStatsAndTheInAppCampaignDialog() {
        serverPreferences();
        InboxStats stats = (InboxStats) answer(InboxStats.class, Warply::getInboxStats);
        assertEquals(10, stats.getTotal());
        assertEquals(4, stats.getUnread());

        ActivityController<TermsActivity> activity = Robolectric.buildActivity(TermsActivity.class).setup();
        // The in-app campaigns are loaded first. showInAppCampaign then shows the campaign for
        // this screen key as a dialog.
        CampaignList inApp = (CampaignList) answer(CampaignList.class, r -> Warply.getInboxInApp(null, r));
        assertEquals(1, inApp.size());
        Warply.showInAppCampaign(activity.get(), "screen:standard-offer");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button opens the campaign in WarpViewActivity, started from the application
        // context once posted work runs.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("ly.warp.sdk.activities.WarpViewActivity",
            shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void updateFlagOfTheServerShowsTheUpdateDialog() {
        serverPreferences();
        ActivityController<TermsActivity> activity = Robolectric.buildActivity(TermsActivity.class).setup();
        List<Boolean> choices = new ArrayList<>();
        // With the update flag set in the server preferences, the check shows a dialog. Its
        // negative button reports false to the receiver exactly once.
        Warply.checkForAppUpdate(activity.get(), new SimpleCallbackReceiver<Boolean>() {
            @Override
            public void onResult(Boolean update, int code) {
                choices.add(update);
            }
        });
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        Button close = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        close.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(List.of(false), choices);
    }

    @Test
    public void reInitialisationSendsApplicationDataAndDeviceInfo() throws Exception {
        serverPreferences();
        WarplyDBHelper queue = WarplyDBHelper.getInstance(app);
        Warply.getInitializer(app).init();
        // Both are forced; the device info, queued while the first batch waits, goes after its reply.
        assertEquals(2, queue.getRequestsInQueueCount());
        // Both entries reach the server's context once the queue empties.
        waitFor("both batches", () -> queue.getRequestsInQueueCount() == 0);
        JSONObject context = deviceContext();
        assertTrue(context.getJSONObject("device_info").has("model"));
        assertTrue(context.getJSONObject("application_data").has("app_version"));
    }

    @Test
    public void aNewWebIdGetsDeviceInfoAndApplicationDataAgain() throws Exception {
        serverPreferences();
        WarplyDBHelper queue = WarplyDBHelper.getInstance(app);
        // The first sends are drained before the web id is cleared.
        Warply.getInitializer(app).init();
        waitFor("the first sends", () -> queue.getRequestsInQueueCount() == 0);

        // Cleared, the web id makes init register anew; the following init sends device info and
        // application data again for the new registration.
        WarpUtils.setWebId(app, "");
        Warply.getInitializer(app).init();
        waitFor("the new registration", () -> WarpUtils.isRegisteredWarply(app));
        Warply.getInitializer(app).init();
        waitFor("the sends", () -> queue.getRequestsInQueueCount() == 0);
        JSONObject context = deviceContext();
        assertTrue(context.getJSONObject("device_info").has("model"));
        assertTrue(context.getJSONObject("application_data").has("app_version"));
    }

    @Test
    public void aCampaignPageOverTheMainScreenKeepsTheAppInTheForeground() {
        // The campaign page is resumed before MainActivity stops, as on a real switch, so the
        // status stays foreground.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        main.pause();
        ActivityController<WarpViewActivity> campaign = Robolectric.buildActivity(WarpViewActivity.class,
            WarpViewActivity.createIntentFromSessionUUID(app, "5f1c0a3e2b7d4e8f9a0b1c2d3e4f5a05")).setup();
        main.stop();
        WarplyPreferences preferences = new WarplyPreferences(app);
        assertEquals("foreground", preferences.getString("app_status", ""));

        // Once the campaign page, the last visible activity, stops too, the status turns to
        // background.
        campaign.pause().stop();
        assertEquals("background", preferences.getString("app_status", ""));
    }

    @Test
    public void pushRegistrationBroadcastStoresTheIdAndTellsTheListener() {
        List<WarpConstants.ServiceRegistrationCallback> events = new ArrayList<>();
        Warply.setRegistrationListener(new SimpleCallbackReceiver<WarpConstants.ServiceRegistrationCallback>() {
            @Override
            public void onResult(WarpConstants.ServiceRegistrationCallback event, int code) {
                events.add(event);
            }
        });
        // Registering starts the REGISTER service and marks the device as waiting for a push id.
        Warply.registerGCM("sender-1");
        assertEquals("com.google.android.c2dm.intent.REGISTER", shadowOf(app).getNextStartedService().getAction());
        assertTrue(WarpUtils.isWaitingGCM(app));

        // The reply broadcast carries the app's package as its category. It stores the id, clears
        // the waiting flag and tells the listener REGISTERED_GCM.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
            .addCategory(app.getPackageName()).putExtra("registration_id", "push-id-1"));
        waitFor("the registration", () -> !events.isEmpty());
        assertEquals("push-id-1", WarpUtils.getRegistrationGCM(app));
        assertFalse(WarpUtils.isWaitingGCM(app));
        assertEquals(WarpConstants.ServiceRegistrationCallback.REGISTERED_GCM, events.get(0));
    }

    @Test
    public void foregroundReportsLocationBySettingsAndBackgroundStopsIt() throws Exception {
        // With fine location granted and the network provider on, a foreground activity makes the
        // SDK request network updates. The test waits for that request.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        ActivityController<TermsActivity> activity = Robolectric.buildActivity(TermsActivity.class).setup();
        waitFor("the foreground settings", () -> !shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
        assertEquals("foreground", new WarplyPreferences(app).getString("app_status", ""));

        // A network fix at 37.98, 23.73, delivered when the main looper idles.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.98);
        fix.setLongitude(23.73);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Going to the background removes the location request.
        activity.pause().stop();
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());

        // In row order, app_foreground comes first and app_background last. The location entry is
        // among them with accuracy 0 and time 0, since the fix was built without either.
        List<String> queued = new ArrayList<>();
        android.database.Cursor rows = WarplyDBHelper.getInstance(app).getAllRequests();
        while (rows.moveToNext()) {
            queued.add(rows.getString(rows.getColumnIndex("entity")));
        }
        rows.close();
        assertEquals("{\"event_id\":\"app_foreground\"}", queued.get(0));
        assertTrue(queued.toString(), queued.contains("{\"lat\":37.98,\"lon\":23.73,\"accuracy\":0,\"provider\":\"network\",\"time\":0}"));
        assertEquals("{\"event_id\":\"app_background\"}", queued.get(queued.size() - 1));
    }
}
