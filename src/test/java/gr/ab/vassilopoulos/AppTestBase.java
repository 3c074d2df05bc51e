package gr.ab.vassilopoulos;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import gr.ab.vassilopoulos.activities.SplashActivity;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;
import ly.warp.sdk.utils.managers.WarplySessionManager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.SdkServer;

/**
 * Robolectric is the host: each test gets a new ABv2Application (from the manifest), whose SDK
 * talks to the server stand-in started here once. The SDK keeps process-wide state (an enum
 * singleton and statics), which a new process would not have; it is cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Started once per test JVM. Each Robolectric configuration loads these classes anew, so the
     * running server is kept where all of them see it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        synchronized (System.class) {
            if (System.getProperties().get("stub.server") == null) {
                System.getProperties().put("stub.server", SdkServer.start(Integer.getInteger("stub.server.port", 18080)));
            }
        }
    }

    @After
    public void clearProcessState() throws Exception {
        RequestQueue queue = (RequestQueue) field(Warply.class, "mRequestQueue").get(Warply.INSTANCE);
        if (queue != null) queue.stop();
        Warply.INSTANCE.mContext = null;
        Warply.INSTANCE.mInAppCampaigns = null;
        Warply.LOCATION_SETTINGS_MAP = null;
        field(Warply.class, "mLastReceivedCampaigns").set(Warply.INSTANCE, null);
        field(Warply.class, "mRegistrationListener").set(Warply.INSTANCE, null);
        ((AtomicBoolean) field(Warply.class, "registerLock").get(Warply.INSTANCE)).set(false);
        Warply.releasePostLock();
        WarplyDBHelper queues = (WarplyDBHelper) field(WarplyDBHelper.class, "sInstance").get(null);
        if (queues != null) queues.close();
        field(WarplyDBHelper.class, "sInstance").set(null, null);
        field(WarplySessionManager.class, "sStartedActivities").set(null, 0);
        field(WarplyServerPreferencesManager.class, "sRequestQueue").set(null, null);
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Starts the launcher as a device does, the user saying yes to the location permissions, and
     * gives the intent of the screen that the splash screen opens.
     */
    protected static Intent launchSplash() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor("the splash screen's next screen", () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Runs the main looper (replies of the server arrive on it), 100 ms of the looper's clock per
     * 20 ms of real time, until the condition holds; at most about 15 s of real time.
     */
    protected static void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i > 750) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
