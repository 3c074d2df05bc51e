/*
 * Starts the splash screen with both location permissions granted and waits until it launches
 * MainActivity. It then checks that the splash is finishing, that the device is registered, that
 * one opening was counted and that the offers timestamp was set.
 */
package gr.ab.vassilopoulos.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import gr.ab.vassilopoulos.AppTestBase;
import gr.ab.vassilopoulos.util.PrefsUtils;

import ly.warp.sdk.utils.WarpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void startRegistersTheDeviceAndOpensMainActivity() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so they hold from its first lifecycle call.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);

        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();

        // The launch comes later, after registration; peek leaves the intent queued for
        // getNextStartedActivity to take.
        waitFor("MainActivity", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
        assertTrue(WarpUtils.isRegisteredWarply(app));
        assertEquals(1, PrefsUtils.getNumberOfAppOpenings());
        // Any positive value passes: the test checks only that a time was written.
        assertTrue(PrefsUtils.getLastUpdateShowOffersTimeStamp() > 0);
    }
}
