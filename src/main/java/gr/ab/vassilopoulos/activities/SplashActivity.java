/*
 * Shows a splash screen while the Warply SDK starts, then opens MainActivity after a two-second
 * delay. onCreate builds the initializer with a ready callback, and onResume starts it. When the
 * SDK is ready and Utils reports the stored show-offers timestamp as stale, showOffersCall asks
 * the microapp for the show-offers flag and stores it with a new timestamp before moving on. Every
 * other outcome (timeout, denied permissions, a fresh timestamp or a finished request) goes
 * straight to startNextActivity, and each resume also updates the app-opening counter in
 * PrefsUtils.
 */
package gr.ab.vassilopoulos.activities;

import android.content.Intent;
import android.os.Bundle;

import gr.ab.vassilopoulos.R;
import gr.ab.vassilopoulos.util.ABUtils;
import gr.ab.vassilopoulos.util.Constants;
import gr.ab.vassilopoulos.util.PrefsUtils;
import gr.ab.vassilopoulos.util.Utils;

import java.util.Timer;
import java.util.TimerTask;

import ly.warp.sdk.Warply;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.WarplyReadyCallback;
import ly.warp.sdk.utils.WarplyInitializer;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Built in onCreate and started in onResume, so onResume relies on onCreate having already
     * run.
     */
    private WarplyInitializer mWarplyInitializer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        mWarplyInitializer = Warply.getInitializer(this, new WarplyReadyCallback() {
            @Override
            public void onWarplyReady() {
                // The flag is refetched only when the last stored fetch is old enough by Utils'
                // rule; otherwise the value already saved in preferences stays in use.
                if (Utils.isNeedUpdateShowOffers(PrefsUtils.getLastUpdateShowOffersTimeStamp())) {
                    showOffersCall();
                } else {
                    startNextActivity();
                }
            }

            @Override
            public void onWarplyInitTimeOut() {
                startNextActivity();
            }

            @Override
            public void onWarplyPermissionsDenied() {
                startNextActivity();
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the opening counter advances once per resume rather than once
        // per process start.
        setFirstTimeAppInstallation();
        super.onResume();
        mWarplyInitializer.initWithPermissions(this);
    }

    private void startNextActivity() {
        // Checked here and again inside the runnable, because the activity can finish during the
        // two-second wait; without the second check a closed splash would still launch
        // MainActivity.
        if (!isFinishing()) {
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // A TimerTask runs on the Timer's background thread, so starting the next
                    // activity is posted back to the UI thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isFinishing()) {
                                /** Call this in order to register for push notifications */
                                Warply.registerGCM("YOUR_GCM_SENDER_ID");

                                // CLEAR_TOP removes any activities above an existing MainActivity
                                // in the task, and finish() drops the splash so Back does not
                                // return to it.
                                startActivity(new Intent(SplashActivity.this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                finish();
                            }
                        }
                    });
                }
            };
            timer.schedule(timerTask, 2000);
        }
    }

    private void setFirstTimeAppInstallation() {
        // Constants.NULL marks a counter that was never written, so the first launch sets the
        // first-install flag and starts counting at 1. Later launches clear the flag and add one
        // while the count is at most MAX_OPENINGS_WITH_TUTORIAL. Once the count passes that value,
        // neither branch matches and both values stop changing; with a maximum of 3, the count
        // goes 1, 2, 3, 4 and then stays at 4.
        if(PrefsUtils.getNumberOfAppOpenings() == Constants.NULL) {
            PrefsUtils.setIsFirstAppInstallation(true);
            PrefsUtils.setNumberOfAppOpenings(1);
        }else if(PrefsUtils.getNumberOfAppOpenings() <= Constants.MAX_OPENINGS_WITH_TUTORIAL){
            PrefsUtils.setIsFirstAppInstallation(false);
            PrefsUtils.setNumberOfAppOpenings(PrefsUtils.getNumberOfAppOpenings() + 1);
        }
    }

    private void showOffersCall() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.putOpt("action", "get_show_offers");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Warply.postReceiveMicroappData(ABUtils.AB_MICROAPP_NAME, jsonData, new CallbackReceiver<JSONObject>() {
            @Override
            public void onSuccess(JSONObject object) {
                // The timestamp is written only on success, so after a failure the next launch
                // asks again.
                PrefsUtils.setShowOffersForNoLoginUsers(parseJsonShowOffersToNoLoginUser(object));
                PrefsUtils.setLastUpdateShowOffersTimeStamp(System.currentTimeMillis());
                startNextActivity();
            }

            @Override
            public void onFailure(int errorCode) {
                startNextActivity();
            }
        });
    }

    /**
     * Defaults to true, so only a response with status 1 and a context holding the flag can turn
     * offers off. For example, {"status":0} and {"status":1} both give true, while status 1 with
     * the flag set to false inside context gives false.
     */
    private boolean parseJsonShowOffersToNoLoginUser(JSONObject response) {
        int status = response.optInt("status");
        boolean showOffers = true;
        if (status == 1) {
            JSONObject contextObject = response.optJSONObject("context");
            if (contextObject != null) {
                showOffers = contextObject.optBoolean(ABUtils.AB_MICROAPP_RESPONSE_NAME, true);
            }
        }

        return showOffers;
    }
}
