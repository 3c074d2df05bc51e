package ly.warp.sdk.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Asks the push service to register or unregister this app; its answer comes back as a
 * registration broadcast to WarplyGCMReceiver.
 */
public class GCMRegistrar {

	private static final String PUSH_SERVICE_PACKAGE = "com.google.android.gms";

	public static void register(Context context, String senderId) {
		WarpUtils.setWaitingGCM(context, true);
		context.startService(serviceIntent(context, "com.google.android.c2dm.intent.REGISTER").putExtra("sender", senderId));
	}

	public static void unregister(Context context) {
		WarpUtils.setWaitingGCM(context, true);
		context.startService(serviceIntent(context, "com.google.android.c2dm.intent.UNREGISTER"));
	}

	private static Intent serviceIntent(Context context, String action) {
		return new Intent(action).setPackage(PUSH_SERVICE_PACKAGE)
			.putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE));
	}
}
