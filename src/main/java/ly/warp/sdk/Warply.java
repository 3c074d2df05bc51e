/*
 * Keeps the SDK's process-wide state in one enum instance and routes every server exchange through
 * it. This state is a weak application context, a Volley request queue, a registration listener,
 * cached inbox lists and two send locks. getInitializer hands initInternal to WarplyInitializer as
 * its init callback; the first run builds the queue and context, and later runs call check(),
 * which registers the device or posts application and device data and then tries to flush the
 * queue. Public static entry points first call isInitializedOrThrow and then delegate to private
 * instance methods. Microapp payloads are queued in three WarplyDBHelper tables (requests, push,
 * push acks) and sent as one JSON array when at least ten rows are queued or a send is forced,
 * with postLock allowing one batch at a time. Reads and immediate posts go to the context URL from
 * buildWarplyRequestUrl, while registration posts to a separate register URL guarded by
 * registerLock.
 */
package ly.warp.sdk;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import ly.warp.sdk.db.WarplyDBHelper;
import ly.warp.sdk.io.callbacks.CallbackReceiver;
import ly.warp.sdk.io.callbacks.CampaignsHook;
import ly.warp.sdk.io.callbacks.InboxStatsHook;
import ly.warp.sdk.io.callbacks.PostHook;
import ly.warp.sdk.io.callbacks.SimpleCallbackReceiver;
import ly.warp.sdk.io.callbacks.VolleyTransformer;
import ly.warp.sdk.io.callbacks.WarplyReadyCallback;
import ly.warp.sdk.io.models.Campaign;
import ly.warp.sdk.io.models.CampaignList;
import ly.warp.sdk.io.models.InboxStats;
import ly.warp.sdk.io.request.WarplyInboxRequest;
import ly.warp.sdk.io.request.WarplyJsonArrayRequest;
import ly.warp.sdk.io.request.WarplyJsonObjectRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import ly.warp.sdk.receivers.WarplyBeaconsApplication;
import ly.warp.sdk.utils.GCMRegistrar;
import ly.warp.sdk.utils.ObjectSerializer;
import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.WarplyDeviceInfoCollector;
import ly.warp.sdk.utils.WarplyInitializer;
import ly.warp.sdk.utils.WarplyPreferences;
import ly.warp.sdk.utils.WarplyProperty;
import ly.warp.sdk.utils.constants.WarpConstants;
import ly.warp.sdk.utils.managers.WarplyAnalyticsManager;
import ly.warp.sdk.utils.managers.WarplyLocationManager;
import ly.warp.sdk.utils.managers.WarplyServerPreferencesManager;
import ly.warp.sdk.utils.managers.WarplyUserManager;
import ly.warp.sdk.views.dialogs.InAppDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Having a single enum constant gives exactly one instance per class loader, so every static
 * method reaches the same fields through INSTANCE.
 */
public enum Warply {
	INSTANCE;

	/**
	 * This is the queue size that triggers a batch without a force flag. For example, with 9
	 * queued rows and no forced row nothing is sent, and the 10th queued row wakes the send task.
	 */
	private static final int MINIMUM_REQUESTS_FOR_SENDING = 10;

	/**
	 * Set by acquireRegisterLock in wakeRegistrationTask and cleared in both branches of
	 * mRegistrationCallBackReceiver, so at most one register POST is in flight at a time.
	 */
	private final AtomicBoolean registerLock = new AtomicBoolean(false);
	/**
	 * All three send tasks share this flag, so a regular batch, a push batch and a push-ack batch
	 * never run together. Nothing in this class clears it except releasePostLock, so it stays set
	 * until that method is called.
	 */
	private final AtomicBoolean postLock = new AtomicBoolean(false);
	/**
	 * Null until initInternal runs and then holds the application context weakly;
	 * isInitializedOrThrow checks both the reference and its referent before most uses.
	 */
	public WeakReference<Context> mContext;
	/**
	 * Created once in initInternal; every requestToServerInternal call adds to it, so sending
	 * anything needs initialization first.
	 */
	private RequestQueue mRequestQueue;
	/**
	 * One slot that receives Warply and GCM registration outcomes and the web id reset notice;
	 * setting a new listener replaces the old one.
	 */
	private CallbackReceiver<WarpConstants.ServiceRegistrationCallback> mRegistrationListener;
	/**
	 * Handles the register POST response. It stores the web id and api key, wipes cached device
	 * and app data and all three queues, and always frees registerLock.
	 */
	private CallbackReceiver<JSONObject> mRegistrationCallBackReceiver = new CallbackReceiver<JSONObject>() {

		@Override
		public void onSuccess(JSONObject data) {

			// Success is recognised only when the response carries a "context" object. Without
			// one, the listener is not told anything, but the lock is still released below.
			JSONObject context = data.optJSONObject("context");

			if (context != null) {

				// Clearing the last device info and application data strings and recording the
				// current manifest UUID means initInternal's UUID comparison will match on the
				// next start, so no further web id reset is triggered.
				WarpUtils.setLastDeviceInfo(mContext.get(), "");
				WarpUtils.setLastApplicationData(mContext.get(), "");
				WarpUtils.setLastApplicationUUID(mContext.get(), WarplyProperty.getAppUuid(mContext.get()));
				// Deletes every row queued in the three tables before registration, so later
				// batches carry only requests made after this point.
				WarplyDBHelper.getInstance(mContext.get()).deleteAllRequests();
				WarplyDBHelper.getInstance(mContext.get()).deleteAllPushRequests();
				WarplyDBHelper.getInstance(mContext.get()).deleteAllPushAckRequests();

				// Missing fields default to an empty string, which is what gets stored.
				String webId = context.optString("web_id", "");
				WarpUtils.setWebId(mContext.get(), webId);
				String apiKey = context.optString("api_key", "");
				WarpUtils.setApiKey(mContext.get(), apiKey);
				WarpUtils.log("************* WARPLY Registration ********************");
				WarpUtils.log("[WARPLY Registration] URL: " + WarplyProperty.getServerUrl(mContext.get()));
				WarpUtils.log("[WARPLY Registration] WEB_ID: " + webId);

				try {
					WarpUtils.log("[WARPLY Registration] Response: " + context.toString(2));
				} catch (JSONException je) {
					WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", je);
				}

				WarpUtils.log("******************************************************");

				if (mRegistrationListener != null) {
					mRegistrationListener.onSuccess(WarpConstants.ServiceRegistrationCallback.REGISTERED_WARPLY);
				}
			}

			// Released whether or not a context object came back, so a later registerWarply call
			// can try again.
			releaseRegisterLock();
		}

		@Override
		public void onFailure(int errorCode) {
			WarpUtils.log("************* WARPLY Registration ********************");
			WarpUtils.log("[WARP Registration] Error: " + errorCode);
			WarpUtils.log("******************************************************");
			if (mRegistrationListener != null) {
				mRegistrationListener.onFailure(errorCode);
			}

			// The failure path also frees the lock; without this, wakeRegistrationTask would
			// return early forever.
			releaseRegisterLock();
		}
	};
	/**
	 * In-memory copy of the last inbox list; getInbox serves it only when its request signature
	 * matches and the cache interval has not run out.
	 */
	private CampaignList mLastReceivedCampaigns;
	/**
	 * Filled by getInboxInApp and read by showInAppCampaign when choosing which in-app campaign to
	 * show.
	 */
	public CampaignList mInAppCampaigns;
	/**
	 * Read by changeLocationSettings, which does nothing while this is null. No method in this
	 * class assigns it.
	 */
	public static Map<WarpConstants.LocationSetting, Integer> LOCATION_SETTINGS_MAP;

	/**
	 * Passed to checkServerPreferences when the app enters the foreground. Once preferences
	 * arrive, it applies the foreground location mode, enables or disables beacons and rewrites
	 * user tags.
	 */
	private static WarplyServerPreferencesManager.ServerPreferencesReceivedListener mServerPreferencesReceiveListener =
		new WarplyServerPreferencesManager.ServerPreferencesReceivedListener() {
			@Override
			public void onServerPreferencesReceived() {
				changeLocationSettings(true);
				initBeaconsApplicationIfNeed();
				WarplyUserManager.rewriteTags();
			}
		};

	/**
	 * Same as the two-argument form with no ready callback.
	 */
	public static WarplyInitializer getInitializer(Context context) {

		return getInitializer(context, null);
	}

	/**
	 * Only builds the initializer; initInternal runs when WarplyInitializer invokes onInit.
	 */
	public static WarplyInitializer getInitializer(Context context, WarplyReadyCallback callback) {

		return new WarplyInitializer(context, callback, new WarplyInitializer.WarplyInitCallback() {
			@Override
			public void onInit(Context context) {
				initInternal(context);
			}
		});
	}

	/**
	 * On the first successful run this sets up the queue, the context and the debug flag. Once
	 * initialized, each further call only runs check().
	 */
	private static void initInternal(Context context) {

		// An invalid manifest UUID also makes this false, so setup runs again and the check below
		// then throws.
		if (isInitialized()) {

			INSTANCE.check();
			return;
		}

		INSTANCE.mRequestQueue = Volley.newRequestQueue(context);
		// Stores the application context rather than the caller's context, so an Activity passed
		// in is not kept alive by this singleton.
		INSTANCE.mContext = new WeakReference<Context>(context.getApplicationContext());
		// Read before any logging here so the debug setting applies to the rest of initialization.
		WarpConstants.DEBUG = WarplyProperty.isDebugMode(INSTANCE.mContext.get());

		// Throws if the manifest UUID is missing or has the wrong length; the queue and context
		// are already set at this point.
		INSTANCE.isInitializedOrThrow();
		WarpConstants.GCM_SENDER_ID = WarpUtils.getLastGCMSenderId(INSTANCE.mContext.get());

		// A stored UUID that differs from the manifest one clears the web id and re-registers
		// through resetWarplyWebId.
		if (!WarpUtils.getLastApplicationUUID(context).equals(WarplyProperty.getAppUuid(context))) {
			Warply.resetWarplyWebId();
		}

		WarplyServerPreferencesManager.initiateMicroAppStatusesMap();
	}

	/**
	 * Precondition for nearly every entry point. It checks in order that the context reference is
	 * set, that its referent is alive, that the manifest UUID exists, and that the UUID is 32 or
	 * 36 characters long, which are the hex-only and hyphenated UUID lengths.
	 */
	private void isInitializedOrThrow() {

		if (mContext == null) throw new RuntimeException("Warply has not been initialized, call init(Context) first");

		if (mContext.get() == null) throw new RuntimeException("Warply has not been initialized, call init(Context) first");

		String appUUID = WarplyProperty.getAppUuid(mContext.get());

		if (appUUID == null) throw new RuntimeException("Warply application UUID has not been set in the Manifest");

		if (appUUID.length() != 32 && appUUID.length() != 36) throw new RuntimeException("Warply application UUID has not been set correclty in the Manifest, key got: " + appUUID);
	}

	/**
	 * printError only controls the banner line. The error message and the closing line are logged
	 * either way, and any failure returns false instead of throwing.
	 */
	public static boolean isInitialized(boolean printError) {

		return INSTANCE.isInitializedInternal(printError);
	}

	private boolean isInitializedInternal(boolean printError) {

		try {
			isInitializedOrThrow();
		} catch (RuntimeException e) {

			if (printError) WarpUtils.log("************* WARPLY Initialisation Error ********************");

			WarpUtils.log("[WARPLY Trace] Error: " + e.getMessage());
			WarpUtils.log("**************************************************************");
			return false;
		}

		return true;
	}

	/**
	 * Same check as isInitialized(false), so no banner is printed.
	 */
	public static boolean isInitialized() {

		return INSTANCE.isInitializedInternal();
	}

	private boolean isInitializedInternal() {

		return isInitialized(false);
	}


	/**
	 * Throws if not initialized, then asks for a normal (non-reset) GCM registration.
	 */
	public static void registerGCM(String senderID) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.registerGCMInternal(senderID, false);
	}

	/**
	 * There are three outcomes. While a GCM registration is pending, nothing happens. If already
	 * registered with the same sender id (compared ignoring case) and this is not a reset, nothing
	 * happens. Otherwise the sender id is stored in memory and in preferences before registering.
	 * isReset is true only from resetIsWarpedInternal, which forces a new registration even for an
	 * unchanged sender.
	 */
	private void registerGCMInternal(String senderID, boolean isReset) {

		if (WarpUtils.isWaitingGCM(mContext.get())) {
			WarpUtils.log("************* WARPLY GCM Registration ********************");
			WarpUtils.log("[WARP TRace] Waiting to finish registration to GCM service.");
			WarpUtils.log("**********************************************************");
		} else if (WarpUtils.isRegisteredGCM(mContext.get()) &&
				WarpUtils.getLastGCMSenderId(mContext.get()).equalsIgnoreCase(senderID) &&
				!isReset) {

			WarpUtils.log("************* WARPLY GCM Registration ********************");
			WarpUtils.log("[WARP TRace] Already registered to GCM service.");
			WarpUtils.log("**********************************************************");
		} else {

			WarpUtils.log("************* WARPLY GCM Registration ********************");
			WarpUtils.log("[WARP TRace] Try to register to GCM service with ID: " + senderID);
			WarpUtils.log("**********************************************************");
			WarpConstants.GCM_SENDER_ID = senderID;
			WarpUtils.setLastGCMSenderId(mContext.get(), senderID);
			GCMRegistrar.register(mContext.get(), senderID);
		}
	}

	/**
	 * Asks GCMRegistrar to unregister and logs right away; onGCMUnregistrationSuccess reports the
	 * outcome to the listener.
	 */
	public static void unregisterGCM() {

		INSTANCE.isInitializedOrThrow();
		GCMRegistrar.unregister(INSTANCE.mContext.get());
		WarpUtils.log("************* WARPLY GCM Registration ********************");
		WarpUtils.log("[WARP TRace] Unregistered from GCM");
		WarpUtils.log("**********************************************************");
	}

	/**
	 * The read and the write happen in one synchronized block, so two threads can't both see false
	 * and both take the lock. A false return means another batch holds it.
	 */
	private boolean acquirePostLockInternal() {

		synchronized (postLock) {
			if (postLock.get()) {
				return false;
			}

			postLock.set(true);
			return true;
		}
	}

	/**
	 * The only way postLock is cleared; until it is called, every wakeSending*Task returns without
	 * sending.
	 */
	public static void releasePostLock() {

		INSTANCE.releasePostLockInternal();
	}

	private void releasePostLockInternal() {

		synchronized (postLock) {
			postLock.set(false);
		}
	}

	/**
	 * Same test-and-set as acquirePostLockInternal, applied to registration.
	 */
	private boolean acquireRegisterLock() {

		synchronized (registerLock) {
			if (registerLock.get()) {
				return false;
			}

			registerLock.set(true);
			return true;
		}
	}

	private void releaseRegisterLock() {

		synchronized (registerLock) {
			registerLock.set(false);
		}
	}

	public static void getContext(CallbackReceiver<JSONObject> receiver) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.getContextInternal(receiver);
	}

	/**
	 * An unregistered device gets onFailure(-4) with no network call. Otherwise this sends a GET
	 * to the context URL with no path, and the response goes to the receiver.
	 */
	private void getContextInternal(CallbackReceiver<JSONObject> receiver) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			if (receiver != null) {
				receiver.onFailure(-4);
			}
		} else {
			getFromServerInternal(null, null, receiver, null);
		}
	}

	/**
	 * @param microapp
	 * @param receiver
	 */

	public static void getMicroappData(String microapp, CallbackReceiver<JSONObject> receiver) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.getMicroappDataInternal(microapp, receiver);
	}

	/**
	 * Same registration gate and -4 failure as getContextInternal, but the GET carries
	 * ?path=microapp so the server returns that microapp's data.
	 */
	private void getMicroappDataInternal(String microapp, CallbackReceiver<JSONObject> receiver) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			if (receiver != null) {
				receiver.onFailure(-4);
			}
		} else {
			getFromServerInternal(null, microapp, receiver, null);
		}
	}

	/**
	 * @param mapp
	 * @param body
	 */

	public static void postReceiveMicroappData(String mapp, JSONObject body, CallbackReceiver<JSONObject> receiver) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.postReceiveMicroappDataInternal(mapp, body, receiver);
	}

	/**
	 * Sends right away instead of queueing. The body is wrapped under the microapp key and POSTed
	 * to the context URL without a path. For example, "offers" with {"action":"offer_status"}
	 * becomes {"offers":{"action":"offer_status"}}. A null body or key makes putOpt add nothing,
	 * so an empty object is posted.
	 */
	private void postReceiveMicroappDataInternal(String mapp, JSONObject body, CallbackReceiver<JSONObject> receiver) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			if (receiver != null) {
				receiver.onFailure(-4);
			}
		} else {
			JSONObject request = new JSONObject();
			try {
				request.putOpt(mapp, body);
			} catch (JSONException e) {
				if (WarpConstants.DEBUG) {
					e.printStackTrace();
				}
			}

			postToServerInternal(request, receiver, null);
		}
	}

	/**
	 * @param mapp
	 * @param body
	 */

	public static void postMicroappData(String mapp, JSONObject body) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.postMicroappDataInternal(mapp, body);
	}

	/**
	 * Routes through the public static overload with force=false, which checks initialization
	 * again.
	 */
	private void postMicroappDataInternal(String mapp, JSONObject body) {

		postMicroappData(mapp, body, false);
	}

	/**
	 * @param mapp
	 * @param body
	 */

	public static void postMicroappData(String mapp, JSONObject body, boolean force) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.postMicroappDataInternal(mapp, body, force);

	}

	/**
	 * Adds the body to the requests table with its force flag and treats the returned value as the
	 * queued count for the wake check. A null body queues nothing but still checks the wake
	 * criteria with a count of 0, so existing forced rows can still be sent.
	 */
	private void postMicroappDataInternal(String mapp, JSONObject body, boolean force) {

		isInitializedOrThrow();
		long queued = body != null ?
			WarplyDBHelper.getInstance(mContext.get()).addRequest(mapp, body.toString(), force) :
			0;
		tryWakingSendingTaskInternal(queued);
	}

	public static void postMicroappPush(String mapp, JSONObject body, boolean force) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.postMicroappPushInternal(mapp, body, force);
	}

	/**
	 * Stores the row in the push table with its force flag. The wake check gets false, so this
	 * call sends only when the returned count reaches the threshold.
	 */
	private void postMicroappPushInternal(String mapp, JSONObject body, boolean force) {
		isInitializedOrThrow();
		long queued = body != null ?
			WarplyDBHelper.getInstance(mContext.get()).addPushRequest(mapp, body.toString(), force) :
			0;
		tryWakingSendingPushTaskInternal(queued, false);
	}

	public static void postMicroappPushAck(String mapp, JSONObject body, boolean force) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.postMicroappPushAckInternal(mapp, body, force);
	}

	/**
	 * Push-ack variant: the row goes to the ack table and the send is woken only when the returned
	 * count reaches the threshold.
	 */
	private void postMicroappPushAckInternal(String mapp, JSONObject body, boolean force) {
		isInitializedOrThrow();
		long queued = body != null ? WarplyDBHelper.getInstance(mContext.get()).addPushAckRequest(mapp, body.toString(), force) : 0;
		tryWakingSendingPushAckTaskInternal(queued, false);
	}

	/**
	 * Inbox
	 */

	public static void getInbox(CallbackReceiver<CampaignList> receiver) {
		// Uses a default WarplyInboxRequest, since the two-argument form replaces null.
		getInbox(null, receiver);
	}

	/**
	 * Serves the inbox from three tiers: the memory list, then a serialized file named after the
	 * request signature, then the offers microapp on the server. Every tier is keyed by the
	 * request's signature. Unlike most entry points, nothing before the context is used checks
	 * initialization.
	 */
	public static void getInbox(WarplyInboxRequest request, final CallbackReceiver<CampaignList> receiver) {
		if (request == null) {
			request = new WarplyInboxRequest();
		}

		final String requestSignature = request.getSignature();
		final WarplyPreferences warplyPreferences = new WarplyPreferences(INSTANCE.mContext.get());
		// The cache is stale when the time since this signature was last cached exceeds the
		// request's interval. For example, with a 60000 ms interval and a save 30000 ms ago, 30000
		// > 60000 is false, so cached data may be served.
		boolean isOverCache =
			System.currentTimeMillis() - warplyPreferences.getInboxLastCachedTimeStamp(requestSignature) >
			request.getCacheUpdateInterval();

		// A memory hit needs a fresh cache, a non-empty list and a matching signature; an empty
		// list always falls through to the disk read.
		if (!isOverCache) {
			if (INSTANCE.mLastReceivedCampaigns != null &&
				INSTANCE.mLastReceivedCampaigns.size() != 0 &&
				INSTANCE.mLastReceivedCampaigns.getRequestSignature().equals(requestSignature)) {

				if (receiver != null) {
					receiver.onSuccess(INSTANCE.mLastReceivedCampaigns);
				}
				return;
			}
		}

		final ObjectSerializer objectSerializer = new ObjectSerializer(INSTANCE.mContext.get());
		// Reads the file for this signature, which may be null if nothing was saved.
		CampaignList campaigns = (CampaignList) objectSerializer.deserialize(File.separator + requestSignature);
		// The network is used when the cache is stale, nothing is on disk, the disk list is empty,
		// or it belongs to another signature; empty cached lists therefore always trigger a fetch.
		if (isOverCache ||
			campaigns == null ||
			campaigns.size() == 0 ||
			!campaigns.getRequestSignature().equals(requestSignature)) {

			INSTANCE.isInitializedOrThrow();
			INSTANCE.getInboxInternal(new CallbackReceiver<CampaignList>() {
				@Override
				public void onSuccess(CampaignList data) {
					// Every list passes this check, empty ones included, so any result received is
					// written to disk, timestamped and kept in memory before the receiver hears
					// about it.
					if (data.size() >= 0) {
						objectSerializer.serialize(data, File.separator + requestSignature);
						warplyPreferences.saveInboxLastCachedTimeStamp(requestSignature, System.currentTimeMillis());
						INSTANCE.mLastReceivedCampaigns = data;

						if (receiver != null) {
							receiver.onSuccess(data);
						}
					}
				}

				@Override
				public void onFailure(int errorCode) {
					if (receiver != null) {
						receiver.onFailure(errorCode);
					}
				}
			}, request);
		} else {
			// A fresh disk hit also refreshes the memory copy, so the next call with the same
			// signature returns without a file read.
			INSTANCE.mLastReceivedCampaigns = campaigns;

			if (receiver != null) {
				receiver.onSuccess(INSTANCE.mLastReceivedCampaigns);
			}
		}
	}

	/**
	 * Inbox In App
	 */

	public static void getInboxInApp(WarplyInboxRequest request, final CallbackReceiver<CampaignList> receiver) {

		// Has no caching tier: each call posts to the server and stores the result in
		// mInAppCampaigns. The receiver is called without a null check, so it must be non-null.
		INSTANCE.isInitializedOrThrow();
		INSTANCE.getInboxInAppInternal(new CallbackReceiver<CampaignList>() {
			@Override
			public void onSuccess(CampaignList data) {
				INSTANCE.mInAppCampaigns = data;
				receiver.onSuccess(data);
			}

			@Override
			public void onFailure(int errorCode) {
				receiver.onFailure(errorCode);
			}
		}, request);
	}


	public CampaignList getLastReceivedCampaigns() {
		return mLastReceivedCampaigns;
	}

	public CampaignList getInAppCampaigns() {

		return mInAppCampaigns;
	}

	/**
	 * Derives the unread count from getInbox, so the same caching applies. A failure is reported
	 * as onSuccess(0), and a null list also yields 0, so the receiver can't tell an error from an
	 * empty inbox.
	 */
	public void getInboxUnreadCount(final CallbackReceiver<Integer> receiver, WarplyInboxRequest request) {
		getInbox(request, new CallbackReceiver<CampaignList>() {
			@Override
			public void onSuccess(CampaignList data) {
				receiver.onSuccess(data != null ? data.getUnreadCampaignsCount() : 0);
			}

			@Override
			public void onFailure(int errorCode) {
				receiver.onSuccess(0);
			}
		});
	}

	/**
	 * Kept only as an alias that forwards to getInbox(receiver).
	 */
	@Deprecated
	public static void getCampaigns(CallbackReceiver<CampaignList> receiver) {
		getInbox(receiver);
	}

	/**
	 * Throws if not initialized, then requests offer statistics through getInboxStatsInternal.
	 */
	public static void getInboxStats(CallbackReceiver<InboxStats> receiver) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.getInboxStatsInternal(receiver);
	}

	/**
	 * When the offers microapp is inactive, this fails with code 2 and makes no request. Otherwise
	 * it posts {"offers": request.toJson()} right away, and CampaignsHook, which is given the
	 * request signature, turns the response into a CampaignList for the receiver.
	 */
	private void getInboxInternal(CallbackReceiver<CampaignList> receiver, WarplyInboxRequest request) {

		if (!WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS)) {

			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is not active");
			WarpUtils.log("**************************************************");

			receiver.onFailure(2);
		} else {

			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is active");
			WarpUtils.log("**************************************************");

			if (request == null) {
				request = new WarplyInboxRequest();
			}

			postReceiveMicroappDataInternal("offers", request.toJson(), new CampaignsHook(receiver, request.getSignature()));
		}
	}

	/**
	 * Same gate and error code 2 as getInboxInternal, but the payload comes from toJsonInApp.
	 */
	private void getInboxInAppInternal(CallbackReceiver<CampaignList> receiver, WarplyInboxRequest request) {

		if (!WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS)) {

			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is not active");
			WarpUtils.log("**************************************************");

			receiver.onFailure(2);
		} else {
			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is active");
			WarpUtils.log("**************************************************");

			if (request == null) {
				request = new WarplyInboxRequest();
			}

			postReceiveMicroappDataInternal("offers", request.toJsonInApp(), new
				CampaignsHook(receiver, request.getSignature()));
		}
	}

	/**
	 * Same offers gate; the payload is {"offers":{"action":"offer_status"}} and InboxStatsHook
	 * turns the response into InboxStats.
	 */
	private void getInboxStatsInternal(CallbackReceiver<InboxStats> receiver) {
		if (!WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.OFFERS)) {

			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is not active");
			WarpUtils.log("**************************************************");

			receiver.onFailure(2);
		} else {

			WarpUtils.log("************* WARPLY Microapp ********************");
			WarpUtils.log("[WARP Trace] Offers Microapp is active");
			WarpUtils.log("**************************************************");

			JSONObject request = new JSONObject();
			try {
				request.put("action", "offer_status");
			} catch (JSONException e) {
				if (WarpConstants.DEBUG) {
					e.printStackTrace();
				}
			}

			postReceiveMicroappDataInternal("offers", request, new InboxStatsHook(receiver));
		}
	}

	/**
	 * Others
	 */

	public static void checkForAppUpdate(final Context activityContext, final SimpleCallbackReceiver<Boolean> callback) {

		// Reads update hints from WarplyPreferences. The dialog appears only when
		// ANDROID_HAS_UPDATE is true and ANDROID_NEW_VERSION is above the installed version code;
		// for example, stored 42 against installed 41 shows it, while 41 against 41 reports false
		// right away.
		INSTANCE.isInitializedOrThrow();
		WarplyPreferences preferences = new WarplyPreferences(INSTANCE.mContext.get());
		if (preferences.getBoolean("ANDROID_HAS_UPDATE", false) &&
			preferences.getInt("ANDROID_NEW_VERSION", 0) > WarplyProperty.getAppVersionCode(getWarplyContext())) {

			// The builder needs the caller's Activity context to show a dialog; the application
			// context held in mContext is not used here.
			AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);

			// The dialog can't be dismissed by back or outside taps; when a forced update also
			// hides Close, only the Update button remains.
			builder.setCancelable(false);
			builder.setTitle("Update");
			builder.setMessage("A new version of your app is available.");

			builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					//report the update choice, then open the store page
					callback.onResult(true, 0);
					try {
						// Tries the store's market scheme first; if no app handles it,
						// ActivityNotFoundException leads to the web store page for the same
						// package.
						activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activityContext.getApplicationContext().getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						try {
							activityContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + activityContext.getApplicationContext().getPackageName())));
						} catch (ActivityNotFoundException anf) {
							if (WarpConstants.DEBUG) {
								anfe.printStackTrace();
							}
						}

					}
				}
			});

			// When set, no Close button is added, so the user can only pick Update.
			boolean forceUpdate = preferences.getBoolean("ANDROID_FORCE_UPDATE", false);

			if (!forceUpdate) {

				builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						//close the dialog and report that no update was chosen
						dialog.dismiss();
						callback.onResult(false, 0);
					}
				});
			}

			AlertDialog alert = builder.create();
			alert.show();
		} else {

			// No update flagged, or the stored version is not newer: the callback gets false with
			// code 0 and no dialog is shown.
			callback.onResult(false, 0);
		}

	}

	/**
	 * Replaces any previous listener; only one receives registration events.
	 */
	public static void setRegistrationListener(CallbackReceiver<WarpConstants.ServiceRegistrationCallback> receiver) {
		INSTANCE.isInitializedOrThrow();
		INSTANCE.listenGCMInternal(receiver);
	}

	private void listenGCMInternal(CallbackReceiver<WarpConstants.ServiceRegistrationCallback> receiver) {
		mRegistrationListener = receiver;
	}

	/**
	 * Clears the listener so registration and GCM events are no longer reported.
	 */
	public static void stopRegistrationListening() {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.stopGCMListeningInternal();
	}

	private void stopGCMListeningInternal() {
		mRegistrationListener = null;
	}

	//Devices Management

	public static void registerWarply() {

		// Throws if not initialized, then starts registration unless the device is already
		// registered.
		INSTANCE.isInitializedOrThrow();
		INSTANCE.registerWarplyInternal();
	}

	/**
	 * Registers only when isRegisteredWarply is false; wakeRegistrationTask also skips the call
	 * when a registration is already in flight.
	 */
	private void registerWarplyInternal() {
		isInitializedOrThrow();

		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			wakeRegistrationTask();
		}
	}

	/**
	 * Throws if not initialized, then clears the web id and registers again.
	 */
	public static void resetWarplyWebId() {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.resetWarplyWebIdInternal();
	}

	/**
	 * Clears the stored web id and tells the listener UNREGISTERED_WARPLY. registerWarply then
	 * posts a new registration when isRegisteredWarply reports the device unregistered.
	 */
	private void resetWarplyWebIdInternal() {
		isInitializedOrThrow();
		WarpUtils.setWebId(mContext.get(), "");
		if (mRegistrationListener != null) {
			mRegistrationListener.onSuccess(WarpConstants.ServiceRegistrationCallback.UNREGISTERED_WARPLY);
		}
		registerWarply();
	}

	/**
	 * An instance method that still works through INSTANCE; it stores the GCM enabled flag in
	 * preferences.
	 */
	public void setGCMEnabled(boolean enabled) {

		INSTANCE.isInitializedOrThrow();
		INSTANCE.setGCMEnabledInternal(enabled);
	}

	private void setGCMEnabledInternal(boolean enabled) {
		WarpUtils.setGCMEnabled(mContext.get(), enabled);
	}

	public static Warply getWarplyInstance() {
		return INSTANCE;
	}

	/**
	 * Throws when not initialized instead of returning null, so callers always get a live context
	 * or an exception.
	 */
	public static Context getWarplyContext() {
		INSTANCE.isInitializedOrThrow();
		return INSTANCE.getWarplyContextInternal();
	}

	private Context getWarplyContextInternal() {

		return mContext.get();
	}

	/**
	 * Decides, from two stored flags (device info saved, warped), whether and what to send as
	 * device_info. It also compares the stored device token with the current GCM registration and
	 * the stored device info object with the new one. Collection is asynchronous, and a null
	 * result sends nothing. Every post uses force=true, so the queue treats it as urgent.
	 */
	public void postDeviceInfoData() {
		isInitializedOrThrow();

		WarpUtils.log("************* WARPLY Microapp ********************");
		// When the application data microapp is inactive, this returns before the closing banner
		// line is logged.
		if (!WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.APPLICATION_DATA)) {
			WarpUtils.log("[WARP Trace] Application Info Microapp is not active");
			return;
		} else {
			WarpUtils.log("[WARP Trace] Application Info Microapp is active");
		}
		WarpUtils.log("**************************************************");

		new WarplyDeviceInfoCollector(mContext.get()).collectToJson(new SimpleCallbackReceiver<JSONObject>() {
			@Override
			public void onResult(JSONObject deviceInfo, int resultCode) {
				super.onResult(deviceInfo, resultCode);

				if (deviceInfo != null) {

					// First run, neither flag set: it records the token, sets both flags, stores
					// the info and sends the full object.
					if (!WarpUtils.getIsDeviceInfoSaved(mContext.get()) &&
						!WarpUtils.getIsWarped(mContext.get())) {

						WarpUtils.log("********** DeviceInfo **********");
						WarpUtils.log(deviceInfo.toString());
						WarpUtils.log("********************************");

						WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));
						WarpUtils.setIsDeviceInfoSaved(mContext.get(), true);
						WarpUtils.setIsWarped(mContext.get(), true);
						WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

						postMicroappData("device_info", deviceInfo, true);

					} else if (!WarpUtils.getIsDeviceInfoSaved(mContext.get()) &&
						WarpUtils.getIsWarped(mContext.get())) {

						if (WarpUtils.getIsWarped(mContext.get()) &&
							!WarpUtils.getDeviceToken(mContext.get()).equals(WarpUtils.getRegistrationGCM(mContext.get()))) {

							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(deviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));
							WarpUtils.setIsDeviceInfoSaved(mContext.get(), true);
							WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

							postMicroappData("device_info", deviceInfo, true);
						} else {

							deviceInfo.remove("registration_gcm");

							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(deviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setIsDeviceInfoSaved(mContext.get(), true);
							WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

							postMicroappData("device_info", deviceInfo, true);
						}

					} else if (WarpUtils.getIsDeviceInfoSaved(mContext.get()) &&
						!WarpUtils.getIsWarped(mContext.get())) {

						if (WarpUtils.getIsDeviceInfoSaved(mContext.get()) &&
							hasDeviceInfoDifference(WarpUtils.getDeviceInfoObject(mContext.get()), deviceInfo)) {


							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(deviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setIsWarped(mContext.get(), true);
							WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));
							WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

							postMicroappData("device_info", deviceInfo, true);

						} else {

							JSONObject registrationGcmDeviceInfo = new JSONObject();

							try {
								registrationGcmDeviceInfo.putOpt("registration_gcm", WarpUtils.getRegistrationGCM(mContext.get()));
							} catch (JSONException e) {

								WarpUtils.log("************* WARPLY Warning ********************");
								WarpUtils.log("Problem when creating Registration GCM Token JSON", e);
								WarpUtils.log("*************************************************");
							}
							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(registrationGcmDeviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));
							WarpUtils.setIsWarped(mContext.get(), true);

							postMicroappData("device_info", registrationGcmDeviceInfo, true);

						}
					} else if (WarpUtils.getIsDeviceInfoSaved(mContext.get()) &&
						WarpUtils.getIsWarped(mContext.get())) {

						if (WarpUtils.getDeviceToken(mContext.get()).equals(WarpUtils.getRegistrationGCM(mContext.get())) &&
							hasDeviceInfoDifference(WarpUtils.getDeviceInfoObject(mContext.get()), deviceInfo)) {

							deviceInfo.remove("registration_gcm");

							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(deviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

							postMicroappData("device_info", deviceInfo, true);
						} else if (!WarpUtils.getDeviceToken(mContext.get()).equals(WarpUtils.getRegistrationGCM(mContext.get())) &&
							!hasDeviceInfoDifference(WarpUtils.getDeviceInfoObject(mContext.get()), deviceInfo)) {

							JSONObject registrationGcmDeviceInfo = new JSONObject();
							try {
								registrationGcmDeviceInfo.putOpt("registration_gcm", WarpUtils.getRegistrationGCM(mContext.get()));
							} catch (JSONException e) {

								WarpUtils.log("************* WARPLY Warning ********************");
								WarpUtils.log("Problem when creating Registration GCM Token JSON", e);
								WarpUtils.log("*************************************************");
							}

							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(registrationGcmDeviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));

							postMicroappData("device_info", registrationGcmDeviceInfo, true);

						} else if (!WarpUtils.getDeviceToken(mContext.get()).equals(WarpUtils.getRegistrationGCM(mContext.get())) &&
							hasDeviceInfoDifference(WarpUtils.getDeviceInfoObject(mContext.get()), deviceInfo)) {

							WarpUtils.log("********** DeviceInfo **********");
							WarpUtils.log(deviceInfo.toString());
							WarpUtils.log("********************************");

							WarpUtils.setDeviceToken(mContext.get(), WarpUtils.getRegistrationGCM(mContext.get()));
							WarpUtils.setDeviceInfoObject(mContext.get(), deviceInfo);

							postMicroappData("device_info", deviceInfo, true);
						}
					}
				}
			}
		});
	}

	/**
	 * Compares only keys present in both objects, using equals on the values; added or removed
	 * keys never count as a difference. For example, last {"a":1,"b":2} against current
	 * {"a":1,"c":3} returns false, because only "a" is shared and it is equal. A JSONException
	 * during the lookup returns false, which means no difference.
	 */
	private boolean hasDeviceInfoDifference(JSONObject lastDeviceInfo, JSONObject currentDeviceInfo) {

		Iterator<String> iteratorCurrentDeviceInfo = currentDeviceInfo.keys();

		while (iteratorCurrentDeviceInfo.hasNext()) {

			String currentkey = iteratorCurrentDeviceInfo.next();
			Iterator<String> iteratorLastDeviceInfo = lastDeviceInfo.keys();

			while (iteratorLastDeviceInfo.hasNext()) {

				String lastKey = iteratorLastDeviceInfo.next();

				if (currentkey.equals(lastKey)) {

					try {
						if (!currentDeviceInfo.get(currentkey).equals(lastDeviceInfo.get(lastKey))) {

							return true;
						}
					} catch (JSONException e) {

						return false;
					}

				}
			}
		}

		return false;
	}

	/**
	 * Builds sdk_version, bundle_identifier, app_version and app_build. It posts them the first
	 * time, and afterwards only when a shared key changed against the stored object. The force
	 * flag is passed through to the queue; both callers here pass true.
	 */
	private void postApplicationData(boolean force) {
		isInitializedOrThrow();

		WarpUtils.log("************* WARPLY Microapp ********************");
		if (!WarplyServerPreferencesManager.isMicroAppActive(WarpConstants.MicroApp.APPLICATION_DATA)) {
			WarpUtils.log("[WARP Trace] Application Info Microapp is not active");
			return;
		} else {
			WarpUtils.log("[WARP Trace] Application Info Microapp is active");
		}
		WarpUtils.log("**************************************************");

		JSONObject applicationData = new JSONObject();

		try {
			applicationData.putOpt("sdk_version", "4.4.0");
			applicationData.putOpt("bundle_identifier", mContext.get().getApplicationContext().getPackageName());

			// A NameNotFoundException for the app's own package is caught below and only logs a
			// warning, so nothing is posted.
			PackageInfo packageInfo = mContext.get().getPackageManager().getPackageInfo(
				mContext.get().getApplicationContext().getPackageName(),
				0);

			applicationData.putOpt("app_version", packageInfo.versionName);
			applicationData.putOpt("app_build", packageInfo.versionCode);

			// The first post also stores the object, which later calls compare against.
			if (!WarpUtils.getHasApplicationInfo(mContext.get())) {

				WarpUtils.setHasApplicationInfo(mContext.get(), true);
				WarpUtils.setAppDataObject(mContext.get(), applicationData);

				postMicroappData("application_data", applicationData, force);
			} else if (WarpUtils.getHasApplicationInfo(mContext.get()) &&
				hasApplicationDataDifference(WarpUtils.getAppDataObject(mContext.get()), applicationData)) {

				WarpUtils.setAppDataObject(mContext.get(), applicationData);

				postMicroappData("application_data", applicationData, force);
			}

		} catch (JSONException e) {
			WarpUtils.warn("Problem when creating Device Info JSON", e);
		} catch (PackageManager.NameNotFoundException e) {
			WarpUtils.warn("Problem when creating Application Data JSON, in package", e);
		}

	}

	/**
	 * Same shared-key comparison as hasDeviceInfoDifference: new keys don't count, and a
	 * JSONException means no difference.
	 */
	private boolean hasApplicationDataDifference(JSONObject lastApplicationData, JSONObject currentApplicationData) {

		Iterator<String> iteratorCurrentApplicationData = currentApplicationData.keys();

		while (iteratorCurrentApplicationData.hasNext()) {

			String currentkey = iteratorCurrentApplicationData.next();
			Iterator<String> iteratorLastApplicationData = lastApplicationData.keys();

			while (iteratorLastApplicationData.hasNext()) {

				String lastKey = iteratorLastApplicationData.next();

				if (currentkey.equals(lastKey)) {

					try {
						if (!currentApplicationData.get(currentkey).equals(lastApplicationData.get(lastKey))) {

							return true;
						}
					} catch (JSONException e) {

						return false;
					}

				}
			}
		}

		return false;
	}

	public static void resetApplicationInfo() {
		INSTANCE.isInitializedOrThrow();
		INSTANCE.resetApplicationInfoInternal();
	}

	/**
	 * Clears the last application data string and, when application data is enabled, calls
	 * postApplicationData, which still applies its own first-time and difference checks.
	 */
	private void resetApplicationInfoInternal() {

		WarpUtils.log("************* WARPLY Info ********************");
		WarpUtils.log("[WARP Trace] Resetting application info");
		WarpUtils.log("**********************************************");

		WarpUtils.setLastApplicationData(mContext.get(), "");

		if (WarpUtils.getIsAPPDATAENABLED(mContext.get())) {
			postApplicationData(true);
		}
	}

	public static void resetDeviceInfo() {
		INSTANCE.isInitializedOrThrow();
		INSTANCE.resetDeviceInfoInternal();
	}

	/**
	 * Clears the last device info string; onGCMRegistrationSuccess calls this too.
	 */
	private void resetDeviceInfoInternal() {
		WarpUtils.setLastDeviceInfo(mContext.get(), "");
	}

	public static void resetIsWarped() {
		INSTANCE.isInitializedOrThrow();
		INSTANCE.resetIsWarpedInternal();
	}

	/**
	 * Re-registers with GCM using the stored sender id even if already registered. A null or empty
	 * sender id does nothing.
	 */
	private void resetIsWarpedInternal() {

		String senderId = WarpUtils.getLastGCMSenderId(mContext.get());

		if (senderId == null) return;
		if (senderId.equals("")) return;

		registerGCMInternal(senderId, true);
	}

	/**
	 * Notifies REGISTERED_GCM first and then clears the last device info.
	 */
	public void onGCMRegistrationSuccess() {
		if (mRegistrationListener != null) {
			mRegistrationListener.onSuccess(WarpConstants.ServiceRegistrationCallback.REGISTERED_GCM);
		}

		resetDeviceInfoInternal();
	}

	public void onGCMUnregistrationSuccess() {
		if (mRegistrationListener != null) {
			mRegistrationListener.onSuccess(WarpConstants.ServiceRegistrationCallback.UNREGISTERED_GCM);
		}
	}

	public void onGCMRegistrationFail(int error) {
		if (mRegistrationListener != null) {
			mRegistrationListener.onFailure(error);
		}
	}

	/**
	 * Runs on every repeated initialization. An unregistered device only starts registration and
	 * returns, so data posts and queue flushing wait for a later call. A registered one posts
	 * application data (forced) and device info when enabled, then tries to flush the regular
	 * queue.
	 */
	private void check() {

		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			registerWarply();
			return;
		}

		if (WarpUtils.getIsAPPDATAENABLED(mContext.get())) {
			postApplicationData(true);
		}

		if (WarpUtils.getIsDEVICEINFOENABLED(mContext.get())) {
			postDeviceInfoData();
		}

		long queued = WarplyDBHelper.getInstance(mContext.get()).getRequestsInQueueCount();
		tryWakingSendingTaskInternal(queued);
	}

	/**
	 * Takes postLock or returns at once. It turns every row in the requests table into {microapp:
	 * entity}, collects all row ids and POSTs the array to the context URL. PostHook receives the
	 * ids.
	 */
	private void wakeSendingTask() {
		if (!acquirePostLockInternal()) {
			return;
		}

		JSONArray requestsArray = new JSONArray();
		ArrayList<Long> requestsIds = new ArrayList<Long>();

		Cursor requestsCursor = WarplyDBHelper.getInstance(mContext.get()).getAllRequests();

		while (requestsCursor.moveToNext()) {
			JSONObject entity = new JSONObject();
			try {

				// A row whose entity isn't valid JSON is left out of the payload, but the finally
				// block still adds its id. For example, with rows 1, 2 and 3 and row 2 broken, the
				// array has two entries and the id list is [1, 2, 3].
				entity.putOpt(requestsCursor.getString(requestsCursor.getColumnIndex("microapp")),
					new JSONObject(requestsCursor.getString(requestsCursor.getColumnIndex("entity"))));
				requestsArray.put(entity);
			} catch (JSONException e) {
				if (WarpConstants.DEBUG) {
					WarpUtils.warn("[WARP Trace] Exception thrown when creating the JSON from DB with id: " +
						requestsCursor.getLong(requestsCursor.getColumnIndex("_id")), e);
				}
			} finally

			{
				requestsIds.add(requestsCursor.getLong(requestsCursor.getColumnIndex("_id")));
			}
		}

		// The cursor is closed before any network work, since the payload and ids are already
		// copied into memory.
		requestsCursor.close();

		postToServerInternal(null, requestsArray, new PostHook(getWarplyContext(), requestsIds), null);

		// After posting the batch, this also sends a GET of the context with no receiver.
		getFromServerInternal(null, null, null, null);
	}

	/**
	 * Push-table variant of wakeSendingTask with the same skip-but-keep-id handling. The extra
	 * true argument to PostHook sets it for push rows, and no context GET follows.
	 */
	private void wakeSendingPushTask() {
		if (!acquirePostLockInternal()) {
			return;
		}

		JSONArray requestsArray = new JSONArray();
		ArrayList<Long> requestsIds = new ArrayList<Long>();

		Cursor requestsCursor = WarplyDBHelper.getInstance(mContext.get()).getAllPushRequests();

		while (requestsCursor.moveToNext()) {

			JSONObject entity = new JSONObject();

			try {
				entity.putOpt(requestsCursor.getString(requestsCursor.getColumnIndex("microapp")),
					new JSONObject(requestsCursor.getString(requestsCursor.getColumnIndex("entity"))));
				requestsArray.put(entity);
			} catch (JSONException e) {
				if (WarpConstants.DEBUG) {
					WarpUtils.warn("[WARP Trace] Exception thrown when creating the JSON from DB with id: " +
						requestsCursor.getLong(requestsCursor.getColumnIndex("_id")), e);
				}
			} finally

			{
				requestsIds.add(requestsCursor.getLong(requestsCursor.getColumnIndex("_id")));
			}
		}

		requestsCursor.close();

		postToServerInternal(null, requestsArray, new PostHook(getWarplyContext(), requestsIds, true), null);
	}

	/**
	 * Push-ack variant; PostHook gets false and true as its extra flags, and the same postLock
	 * gates it.
	 */
	private void wakeSendingPushAckTask() {
		if (!acquirePostLockInternal()) {
			return;
		}

		JSONArray requestsArray = new JSONArray();
		ArrayList<Long> requestsIds = new ArrayList<Long>();

		Cursor requestsCursor = WarplyDBHelper.getInstance(mContext.get()).getAllPushAckRequests();

		while (requestsCursor.moveToNext()) {

			JSONObject entity = new JSONObject();

			try {
				entity.putOpt(requestsCursor.getString(requestsCursor.getColumnIndex("microapp")),
					new JSONObject(requestsCursor.getString(requestsCursor.getColumnIndex("entity"))));
				requestsArray.put(entity);
			} catch (JSONException e) {
				if (WarpConstants.DEBUG) {
					WarpUtils.warn("[WARP Trace] Exception thrown when creating the JSON from DB with id: " +
						requestsCursor.getLong(requestsCursor.getColumnIndex("_id")), e);
				}
			} finally

			{
				requestsIds.add(requestsCursor.getLong(requestsCursor.getColumnIndex("_id")));
			}
		}

		requestsCursor.close();

		postToServerInternal(null, requestsArray, new PostHook(getWarplyContext(), requestsIds, false, true), null);
	}

	/**
	 * Reads the current count from the requests table and applies the same criteria as a queued
	 * post.
	 */
	public static void tryWakingSendingTask() {
		INSTANCE.isInitializedOrThrow();

		long queued = WarplyDBHelper.getInstance(INSTANCE.mContext.get()).getRequestsInQueueCount();
		INSTANCE.tryWakingSendingTaskInternal(queued);
	}

	/**
	 * An unregistered device never sends, so rows wait in the table. Otherwise the batch goes out
	 * when any forced row exists in the database or the count is at least 10. For example, 3
	 * queued rows with a forced device_info row among them send all 3.
	 */
	private void tryWakingSendingTaskInternal(long queued) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			WarpUtils.log("************* WARPLY Registration ********************");
			WarpUtils.log("[WARP TRace] Not registered yet, not waking post task!");
			WarpUtils.log("******************************************************");
			return;
		}

		boolean criteriaMatched = WarplyDBHelper.getInstance(mContext.get()).isForceRequestsExist()
			|| (queued >= MINIMUM_REQUESTS_FOR_SENDING);
		if (criteriaMatched) {
			WarpUtils.log("Waking post task!");
			wakeSendingTask();
		} else {
			WarpUtils.log("Criteria not matched, not waking post task!");
		}
	}

	public static void tryWakingSendingPushTask(boolean force) {
		INSTANCE.isInitializedOrThrow();

		long queued = WarplyDBHelper.getInstance(INSTANCE.mContext.get()).getPushRequestsInQueueCount();
		INSTANCE.tryWakingSendingPushTaskInternal(queued, force);
	}

	/**
	 * Unlike the regular queue, the force decision comes from the caller, not from the rows stored
	 * in the database.
	 */
	private void tryWakingSendingPushTaskInternal(long queued, boolean force) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			WarpUtils.log("************* WARPLY Registration ********************");
			WarpUtils.log("[WARP TRace] Not registered yet, not waking post task!");
			WarpUtils.log("******************************************************");
			return;
		}

		boolean criteriaMatched = force
			|| (queued >= MINIMUM_REQUESTS_FOR_SENDING);
		if (criteriaMatched) {
			WarpUtils.log("Waking post task!");
			wakeSendingPushTask();
		} else {
			WarpUtils.log("Criteria not matched, not waking post task!");
		}
	}

	public static void tryWakingSendingPushAckTask(boolean force) {
		INSTANCE.isInitializedOrThrow();

		long queued = WarplyDBHelper.getInstance(INSTANCE.mContext.get()).getPushAckRequestsInQueueCount();
		INSTANCE.tryWakingSendingPushAckTaskInternal(queued, force);
	}

	/**
	 * Same rule as the push variant: the caller's force flag or at least 10 queued ack rows.
	 */
	private void tryWakingSendingPushAckTaskInternal(long queued, boolean force) {
		if (!WarpUtils.isRegisteredWarply(mContext.get())) {
			WarpUtils.log("************* WARPLY Registration ********************");
			WarpUtils.log("[WARP TRace] Not registered yet, not waking post task!");
			WarpUtils.log("******************************************************");
			return;
		}

		boolean criteriaMatched = force || (queued >= MINIMUM_REQUESTS_FOR_SENDING);
		if (criteriaMatched) {
			WarpUtils.log("Waking post task!");
			wakeSendingPushAckTask();
		} else {
			WarpUtils.log("Criteria not matched, not waking post task!");
		}
	}

	/**
	 * Registration starts only if the lock was free; mRegistrationCallBackReceiver releases it
	 * when the server answers.
	 */
	private void wakeRegistrationTask() {
		if (!acquireRegisterLock()) {
			return;
		}
		registerToServerInternal();
	}

	public static void onApplicationStarted() {
		INSTANCE.isInitializedOrThrow();

		// Starts the default location reporting using the stored application context.
		WarplyLocationManager.startDefaultReportingLocation(Warply.getWarplyContext());
	}

	/**
	 * Stores the foreground status. Location settings are not changed here; they change in
	 * mServerPreferencesReceiveListener once the server preferences have been received.
	 */
	public static void onApplicationEnterForeground() {
		INSTANCE.isInitializedOrThrow();
		new WarplyPreferences(Warply.getWarplyContext()).saveAppStatus("foreground");
		WarplyServerPreferencesManager.checkServerPreferences(mServerPreferencesReceiveListener);
	}

	/**
	 * Stores the background status and applies the background location settings right away from
	 * the current map.
	 */
	public static void onApplicationEnterBackground() {
		INSTANCE.isInitializedOrThrow();
		new WarplyPreferences(Warply.getWarplyContext()).saveAppStatus("background");
		changeLocationSettings(false);
	}

	/**
	 * Picks the foreground or background entries from LOCATION_SETTINGS_MAP and passes them to the
	 * location manager, then logs a lifecycle event. Nothing happens, not even the event, while
	 * the map is null.
	 */
	private static void changeLocationSettings(boolean isForegroundChoosing){
		if (LOCATION_SETTINGS_MAP != null) {
			String locationMode;
			// Mode codes are 3 for GPS, 2 for network, 1 for passive and 0 for off. Any other
			// value falls through default into case 0, so it also means off.
			switch (LOCATION_SETTINGS_MAP.get(isForegroundChoosing ? WarpConstants.LocationSetting.LOCATION_FOREGROUND_MODE
				: WarpConstants.LocationSetting.LOCATION_BACKGROUND_MODE)) {
				case 3:
					locationMode = WarpConstants.LocationModes.GPS.getJsonKey();
					break;
				case 2:
					locationMode = WarpConstants.LocationModes.NETWORK.getJsonKey();
					break;
				case 1:
					locationMode = WarpConstants.LocationModes.PASSIVE.getJsonKey();
					break;
				default:
				case 0:
					locationMode = WarpConstants.LocationModes.OFF.getJsonKey();
					break;
			}

			// The Integer values are widened to long and float. A foreground time of 30, for
			// example, becomes 30000 ms in the call below.
			long minTime = LOCATION_SETTINGS_MAP.get(isForegroundChoosing ? WarpConstants.LocationSetting.FOREGROUND_MIN_TIME
				: WarpConstants.LocationSetting.BACKGROUND_MIN_TIME);
			float minDistance = LOCATION_SETTINGS_MAP.get(isForegroundChoosing ? WarpConstants.LocationSetting.FOREGROUND_MIN_DISTANCE
				: WarpConstants.LocationSetting.BACKGROUND_MIN_DISTANCE);

			// min time is stored in seconds
			WarplyLocationManager.regulateLocationWithNewSettings(Warply.getWarplyContext(), locationMode, minTime * 1000, minDistance);
			WarplyAnalyticsManager.logAppLifeCycleEvent(isForegroundChoosing);
		}
	}

	/**
	 * Enables beacons and adds their layouts when the beacon microapp is on, and disables them
	 * when it is off. A null instance does nothing. If the beacon classes can't be loaded at
	 * runtime, the NoClassDefFoundError is caught and printed only in debug mode.
	 */
	public static void initBeaconsApplicationIfNeed() {
		try{
			WarplyBeaconsApplication beaconsApplication = WarplyBeaconsApplication.getInstance();

			if (beaconsApplication != null) {
				if (WarplyBeaconsApplication.isMicroAppEnabled()) {
					beaconsApplication.enable();
					beaconsApplication.addBeaconLayouts(WarplyBeaconsApplication.getBeaconLayouts());
				} else {
					beaconsApplication.disable();
				}
			}
		} catch (NoClassDefFoundError error) {
			if (WarpConstants.DEBUG) error.printStackTrace();
		}
	}

	/**
	 * Internal Server Interaction Methods
	 */
	private void requestToServerInternal(int method, String url, JSONObject jsonRequest, CallbackReceiver<JSONObject> delegate, Object tag) {


		// VolleyTransformer serves as both the success and the error listener, forwarding results
		// to the delegate as a CallbackReceiver.
		VolleyTransformer listener = new VolleyTransformer(delegate);

		String methodDescription = null;
		// The method name is used only for logging; any other method value leaves it null, which
		// the log then prints as "null".
		switch (method) {
			case Request.Method.GET:
				methodDescription = "GET";
				break;
			case Request.Method.POST:
				methodDescription = "POST";
				break;
			case Request.Method.PUT:
				methodDescription = "PUT";
				break;
			case Request.Method.DELETE:
				methodDescription = "DELETE";
				break;
			default:
				break;
		}

		WarpUtils.log("************* WARPLY " + methodDescription + " Context ********************");
		WarpUtils.log("[WARP Trace] HTTP Web Id: " + WarpUtils.getWebId(mContext.get()));
		WarpUtils.log("[WARP Trace] HTTP API Key: " + WarplyProperty.getAppUuid(mContext.get()));
		WarpUtils.verbose("[WARP Trace] HTTP " + methodDescription + " Request URL: " + url);

		if (jsonRequest != null) {
			try {
				WarpUtils.verbose("[WARP Trace] Request: " + jsonRequest.toString(2));
			} catch (JSONException e) {

				WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", e);
			}
		}

		WarpUtils.log("**********************************************************");

		// The tag would let Volley cancel the request through RequestQueue.cancelAll(tag); every
		// caller in this class passes null.
		WarplyJsonObjectRequest request = new WarplyJsonObjectRequest(method, url, jsonRequest, listener, listener);

		request.setTag(tag);
		mRequestQueue.add(request);
	}

	/**
	 * Identical to the JSONObject overload except that the body is an array and is sent with
	 * WarplyJsonArrayRequest; the batch send tasks use this form.
	 */
	private void requestToServerInternal(int method, String url, JSONArray jsonRequest, CallbackReceiver<JSONObject> delegate, Object tag) {


		VolleyTransformer listener = new VolleyTransformer(delegate);

		String methodDescription = null;
		switch (method) {
			case Request.Method.GET:
				methodDescription = "GET";
				break;
			case Request.Method.POST:
				methodDescription = "POST";
				break;
			case Request.Method.PUT:
				methodDescription = "PUT";
				break;
			case Request.Method.DELETE:
				methodDescription = "DELETE";
				break;
			default:
				break;
		}

		WarpUtils.log("************* WARPLY " + methodDescription + " Context ********************");
		WarpUtils.log("[WARP Trace] HTTP Web Id: " + WarpUtils.getWebId(mContext.get()));
		WarpUtils.log("[WARP Trace] HTTP API Key: " + WarplyProperty.getAppUuid(mContext.get()));
		WarpUtils.verbose("[WARP Trace] HTTP " + methodDescription + " Request URL: " + url);

		if (jsonRequest != null) {
			try {
				WarpUtils.verbose("[WARP Trace] Request: " + jsonRequest.toString(2));
			} catch (JSONException e) {

				WarpUtils.warn("[WARP Trace] Failed conversting JSON to string", e);
			}
		}

		WarpUtils.log("**********************************************************");

		WarplyJsonArrayRequest request = new WarplyJsonArrayRequest(method, url, jsonRequest, listener, listener);

		request.setTag(tag);
		mRequestQueue.add(request);
	}

	/**
	 * POSTs an object to the context URL with no path; the immediate microapp posts go through
	 * here.
	 */
	private void postToServerInternal(JSONObject jsonRequest, CallbackReceiver<JSONObject> receiver, Object tag) {

		requestToServerInternal(Request.Method.POST, buildWarplyRequestUrl(null), jsonRequest, receiver, tag);
	}

	/**
	 * POSTs an array to the context URL, adding ?path= only for a non-null microApp; the send
	 * tasks pass null.
	 */
	private void postToServerInternal(String microApp, JSONArray jsonRequest, CallbackReceiver<JSONObject> receiver, Object tag) {

		requestToServerInternal(Request.Method.POST, buildWarplyRequestUrl(microApp), jsonRequest, receiver, tag);
	}

	/**
	 * GET with an optional JSON body, which every caller here passes as null.
	 */
	private void getFromServerInternal(JSONObject jsonRequest, String microApp, CallbackReceiver<JSONObject> receiver, Object tag) {

		requestToServerInternal(Request.Method.GET, buildWarplyRequestUrl(microApp), jsonRequest, receiver, tag);
	}

	/**
	 * The register URL is the server URL followed by /api/mobile/v2/{app UUID}/register/. Device
	 * parameters are collected asynchronously, and the POST is then answered by
	 * mRegistrationCallBackReceiver, which frees registerLock.
	 */
	private void registerToServerInternal() {

		final String url = WarplyProperty.getServerUrl(mContext.get()) + "/api/mobile/v2/" + WarplyProperty.getAppUuid(mContext.get()) + "/register/";

		new WarplyDeviceInfoCollector(mContext.get()).getRegistrationParams(new SimpleCallbackReceiver<JSONObject>() {
			@Override
			public void onResult(JSONObject deviceParams, int resultCode) {
				super.onResult(deviceParams, resultCode);

				requestToServerInternal(Request.Method.POST, url, deviceParams, mRegistrationCallBackReceiver, null);
			}
		});
	}

	/**
	 * Builds the server URL followed by /api/mobile/v2/{app UUID}/context/. A microapp adds a
	 * query parameter, so with app UUID U and microapp "offers" the URL ends
	 * /api/mobile/v2/U/context/?path=offers. The microapp name is appended as is, without
	 * encoding.
	 */
	private String buildWarplyRequestUrl(String microApp) {

		StringBuilder sb = new StringBuilder(WarplyProperty.getServerUrl(mContext.get())).append("/api/mobile/v2/").
			append(WarplyProperty.getAppUuid(mContext.get())).
			append("/").
			append("context").
			append("/");

		if (microApp != null) {
			sb.append("?path=").append(microApp);
		}

		return sb.toString();
	}

	/**
	 * Chooses one in-app campaign for the category after the first ':' in the campaign string; for
	 * example "x:home" gives "home", and a string with no ':' throws
	 * ArrayIndexOutOfBoundsException. It uses mInAppCampaigns, so getInboxInApp must have filled
	 * it, and an empty or null list does nothing.
	 */
	public static void showInAppCampaign(final Context mContext, String campaign) {

		String category = campaign.split(":")[1];

		CampaignList mSortedCampaigns = new CampaignList();
		if (INSTANCE.getInAppCampaigns() != null && INSTANCE.getInAppCampaigns().size() > 0) {
			for (Campaign mCampaign :
				INSTANCE.getInAppCampaigns()) {

				// Keeps campaigns whose category is exactly "all" or matches the requested one
				// ignoring case, and only those marked to show.
				if (mCampaign.getOfferCategory().equals("all") ||
					mCampaign.getOfferCategory().equalsIgnoreCase(category)) {

					if (mCampaign.isShow()) {

						mSortedCampaigns.add(mCampaign);
					}
				}
			}

			// highest sorting value first
			Collections.sort(mSortedCampaigns, new Comparator<Campaign>() {
				@Override
				public int compare(Campaign o1, Campaign o2) {

					Integer sorting2 = o2.getSorting();
					Integer sorting1 = o1.getSorting();

					// Compares o2 with o1 to sort in descending order; with sortings 5, 9 and 1
					// the order becomes 9, 5, 1.
					return sorting2.compareTo(sorting1);
				}
			});

			Log.v("SORTED ", "SUCCESS");


			if(mSortedCampaigns.size() > 0) {

				// Only the top-sorted campaign is considered, and only if it has no actions list.
				// Action 0 shows the default dialog with true, action 1 shows it with false, and
				// any other action shows nothing.
				Campaign mCampaign = mSortedCampaigns.get(0);

				if (mCampaign.getActions() == null) {

					if (mCampaign.getAction() == 0) {
						InAppDialog.showDefaultInAppDialog(mContext, mCampaign, true, 0);
					} else if (mCampaign.getAction() == 1) {

						InAppDialog.showDefaultInAppDialog(mContext, mCampaign, false, 0);
					}
				}
			}
		}
	}
}
