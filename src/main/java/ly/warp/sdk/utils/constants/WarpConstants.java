package ly.warp.sdk.utils.constants;

public class WarpConstants {

	public static boolean DEBUG = false;
	public static String GCM_SENDER_ID = "";

	/**
	 * The microapps whose status the server's application settings give.
	 */
	public enum MicroApp {
		OFFERS("offers"), APPLICATION_DATA("application_data"), DEVICE_INFO("device_info"), BEACONS("beacons");

		private final String mJsonKey;

		MicroApp(String jsonKey) {
			mJsonKey = jsonKey;
		}

		public String getJsonKey() {
			return mJsonKey;
		}
	}

	/**
	 * Keys of the server's location settings; modes are 0 to 3, min times in seconds.
	 */
	public enum LocationSetting {
		LOCATION_FOREGROUND_MODE("foreground_mode"), FOREGROUND_MIN_TIME("foreground_min_time"),
		FOREGROUND_MIN_DISTANCE("foreground_min_distance"), LOCATION_BACKGROUND_MODE("background_mode"),
		BACKGROUND_MIN_TIME("background_min_time"), BACKGROUND_MIN_DISTANCE("background_min_distance");

		private final String mJsonKey;

		LocationSetting(String jsonKey) {
			mJsonKey = jsonKey;
		}

		public String getJsonKey() {
			return mJsonKey;
		}
	}

	/**
	 * Location modes; the key of each is the platform location provider it uses.
	 */
	public enum LocationModes {
		GPS("gps"), NETWORK("network"), PASSIVE("passive"), OFF("off");

		private final String mJsonKey;

		LocationModes(String jsonKey) {
			mJsonKey = jsonKey;
		}

		public String getJsonKey() {
			return mJsonKey;
		}
	}

	public enum ServiceRegistrationCallback {
		REGISTERED_WARPLY, UNREGISTERED_WARPLY, REGISTERED_GCM, UNREGISTERED_GCM
	}
}
