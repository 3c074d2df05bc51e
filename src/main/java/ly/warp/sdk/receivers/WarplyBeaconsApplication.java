package ly.warp.sdk.receivers;

import android.app.Application;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;

/**
 * The application base that initialises the SDK and keeps the beacons state the server's settings
 * give. Scanning for beacons needs a Bluetooth device and is not done here.
 */
public class WarplyBeaconsApplication extends Application {

	private static WarplyBeaconsApplication sInstance;

	private boolean mEnabled;
	private final List<String> mBeaconLayouts = new ArrayList<String>();

	public static WarplyBeaconsApplication getInstance() {
		return sInstance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		Warply.getInitializer(this).init();
		Warply.onApplicationStarted();
	}

	public static boolean isMicroAppEnabled() {
		return WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.BEACONS);
	}

	public static String[] getBeaconLayouts() {
		return WarplyServerPreferencesManager.getBeaconLayouts();
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}

	public void addBeaconLayouts(String... layouts) {
		for (String layout : layouts) {
			if (!mBeaconLayouts.contains(layout)) {
				mBeaconLayouts.add(layout);
			}
		}
	}
}
