package ly.warp.sdk.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ly.warp.sdk.Warply;
import ly.warp.sdk.utils.WarpUtils;

/**
 * Takes the push service's registration answer: stores the registration id (or clears it on
 * unregistration) and tells Warply.
 */
public class WarplyGCMReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WarpUtils.setWaitingGCM(context, false);
		String registrationId = intent.getStringExtra("registration_id");
		if (intent.getStringExtra("error") != null) {
			Warply.INSTANCE.onGCMRegistrationFail(-1);
		} else if (intent.hasExtra("unregistered")) {
			WarpUtils.setRegistrationGCM(context, "");
			Warply.INSTANCE.onGCMUnregistrationSuccess();
		} else if (registrationId != null) {
			WarpUtils.setRegistrationGCM(context, registrationId);
			Warply.INSTANCE.onGCMRegistrationSuccess();
		}
	}
}
