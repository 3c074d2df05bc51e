package ly.warp.sdk.utils.managers;

import android.app.Activity;

import ly.warp.sdk.Warply;

/**
 * Counts the started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background.
 */
public class WarplySessionManager {

	private static int sStartedActivities;

	public static void onStartActivity(Activity activity) {
		if (sStartedActivities++ == 0 && Warply.isInitialized()) {
			Warply.onApplicationEnterForeground();
		}
	}

	public static void onStopActivity(Activity activity) {
		if (--sStartedActivities == 0 && Warply.isInitialized()) {
			Warply.onApplicationEnterBackground();
		}
	}
}
