/*
 * A process-wide SQLite store of three queues with identical columns, reached through getInstance.
 * Rows are added per queue, read oldest first by _id, and removed either all at once or by the ids
 * a caller posted. Each add returns the queue's size after the insert.
 */
package ly.warp.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.util.Collections;
import java.util.List;

/**
 * The three queues of entries waiting to be posted (general, push, push ack), each row a
 * microapp, its entity and whether it forces a send.
 */
public class WarplyDBHelper extends SQLiteOpenHelper {

	public static final String TABLE_REQUESTS = "requests";
	public static final String TABLE_PUSH_REQUESTS = "push_requests";
	public static final String TABLE_PUSH_ACK_REQUESTS = "push_ack_requests";

	/**
	 * One helper per process, built on the application context so that no activity is held.
	 */
	private static WarplyDBHelper sInstance;

	public static synchronized WarplyDBHelper getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new WarplyDBHelper(context.getApplicationContext());
		}
		return sInstance;
	}

	private WarplyDBHelper(Context context) {
		// The database is warply.db at version 1, and because onUpgrade is empty, a version bump
		// leaves the tables as they are.
		super(context, "warply.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// All three tables share one schema, so the same insert, count, query and delete helpers
		// serve each one by table name.
		for (String table : new String[]{TABLE_REQUESTS, TABLE_PUSH_REQUESTS, TABLE_PUSH_ACK_REQUESTS}) {
			db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "microapp TEXT NOT NULL, entity TEXT NOT NULL, force INTEGER NOT NULL DEFAULT 0)");
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Queues the entry and gives the queue's new count.
	 */
	private synchronized long add(String table, String microapp, String entity, boolean force) {
		ContentValues values = new ContentValues();
		values.put("microapp", microapp);
		values.put("entity", entity);
		values.put("force", force ? 1 : 0);
		// The returned count covers the whole table, e.g. 4 after inserting into a queue of 3.
		// Because add is synchronized, no other add or deleteRequests runs between the insert and
		// the count.
		getWritableDatabase().insert(table, null, values);
		return count(table);
	}

	private long count(String table) {
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), table);
	}

	private Cursor getAll(String table) {
		// Ordered by the autoincrement _id, so rows come back in insertion order; the caller owns
		// the cursor and closes it.
		return getReadableDatabase().query(table, null, null, null, null, null, "_id");
	}

	public long addRequest(String microapp, String entity, boolean force) {
		return add(TABLE_REQUESTS, microapp, entity, force);
	}

	public long addPushRequest(String microapp, String entity, boolean force) {
		return add(TABLE_PUSH_REQUESTS, microapp, entity, force);
	}

	public long addPushAckRequest(String microapp, String entity, boolean force) {
		return add(TABLE_PUSH_ACK_REQUESTS, microapp, entity, force);
	}

	public Cursor getAllRequests() {
		return getAll(TABLE_REQUESTS);
	}

	public Cursor getAllPushRequests() {
		return getAll(TABLE_PUSH_REQUESTS);
	}

	public Cursor getAllPushAckRequests() {
		return getAll(TABLE_PUSH_ACK_REQUESTS);
	}

	public long getRequestsInQueueCount() {
		return count(TABLE_REQUESTS);
	}

	public long getPushRequestsInQueueCount() {
		return count(TABLE_PUSH_REQUESTS);
	}

	public long getPushAckRequestsInQueueCount() {
		return count(TABLE_PUSH_ACK_REQUESTS);
	}

	/**
	 * Whether the general queue holds an entry that forces a send.
	 */
	public boolean isForceRequestsExist() {
		// Counts only force = 1 rows of the general queue; the push queues are not checked.
		return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_REQUESTS, "force = 1") > 0;
	}

	public void deleteAllRequests() {
		getWritableDatabase().delete(TABLE_REQUESTS, null, null);
	}

	public void deleteAllPushRequests() {
		getWritableDatabase().delete(TABLE_PUSH_REQUESTS, null, null);
	}

	public void deleteAllPushAckRequests() {
		getWritableDatabase().delete(TABLE_PUSH_ACK_REQUESTS, null, null);
	}

	/**
	 * Deletes the rows of the given ids from the table.
	 */
	public synchronized void deleteRequests(String table, List<Long> ids) {
		// Returns early on an empty list, since "_id IN ()" is not valid SQL.
		if (ids.isEmpty()) {
			return;
		}
		String[] args = new String[ids.size()];
		for (int i = 0; i < args.length; i++) {
			args[i] = String.valueOf(ids.get(i));
		}
		// One ? per id keeps the values bound, e.g. ids [3, 7] give "_id IN (?,?)" with args
		// {"3","7"}; ids that are absent are ignored.
		getWritableDatabase().delete(table, "_id IN (" + TextUtils.join(",", Collections.nCopies(args.length, "?")) + ")", args);
	}
}
