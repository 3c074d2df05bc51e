package ly.warp.sdk.io.callbacks;

import android.content.Context;

import java.util.ArrayList;

import ly.warp.sdk.Warply;
import ly.warp.sdk.db.WarplyDBHelper;

import org.json.JSONObject;

/**
 * Ends a batch post: on success the posted rows leave their queue (general, push or push ack) and
 * the general queue is checked again; on either outcome Warply's post lock is released.
 */
public class PostHook implements CallbackReceiver<JSONObject> {

	private final Context mContext;
	private final ArrayList<Long> mIds;
	private final boolean mPush;
	private final boolean mPushAck;

	public PostHook(Context context, ArrayList<Long> ids) {
		this(context, ids, false, false);
	}

	public PostHook(Context context, ArrayList<Long> ids, boolean push) {
		this(context, ids, push, false);
	}

	public PostHook(Context context, ArrayList<Long> ids, boolean push, boolean pushAck) {
		mContext = context;
		mIds = ids;
		mPush = push;
		mPushAck = pushAck;
	}

	@Override
	public void onSuccess(JSONObject result) {
		String table = mPush ? WarplyDBHelper.TABLE_PUSH_REQUESTS
			: mPushAck ? WarplyDBHelper.TABLE_PUSH_ACK_REQUESTS : WarplyDBHelper.TABLE_REQUESTS;
		WarplyDBHelper.getInstance(mContext).deleteRequests(table, mIds);
		Warply.releasePostLock();
		// Entries queued while this batch waited (a forced one, or enough of them) go now.
		Warply.tryWakingSendingTask();
	}

	@Override
	public void onFailure(int errorCode) {
		Warply.releasePostLock();
	}
}
