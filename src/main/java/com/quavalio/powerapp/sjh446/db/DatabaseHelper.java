/*
 * Wraps a SQLiteOpenHelper: construct it, call open() to put a writable database into the
 * protected db field, run the queries, then call close(). Every method here and in subclasses uses
 * db, so calling one before open() throws a NullPointerException. Reads return cursors ordered
 * newest first by _id, and the caller must close them. getLatestPush is the exception: it builds a
 * PushInfo and closes its own cursor.
 */
package com.quavalio.powerapp.sjh446.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.quavalio.powerapp.sjh446.model.PushInfo;

/**
 * The push database: one "push" table read by the push history and written by GCM and offline
 * pushes, plus the push_log and location_push side tables.
 */
public class DatabaseHelper {

	private static final String DB_NAME = "powerapp_push.db";
	/**
	 * onCreate runs only for a new database file, so schema changes here do not reach existing
	 * installs unless this version rises.
	 */
	private static final int DB_VERSION = 1;
	private static final int PAGE_SIZE = 20;
	protected static final String TABLE_PUSH = "push";

	/** Creates the three tables on first open. */
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// key is double-quoted as an identifier because KEY is an SQL keyword, and the
			// ContentValues below use the same quoting. check_yn starts at 'N' for every new push.
			db.execSQL("CREATE TABLE push (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, title TEXT, imgurl TEXT, regdate TEXT, "
					+ "\"key\" TEXT, loadurl TEXT, ctp TEXT, read TEXT, retry TEXT, check_yn TEXT DEFAULT 'N')");
			db.execSQL("CREATE TABLE push_log (_id INTEGER PRIMARY KEY AUTOINCREMENT, \"key\" TEXT, status TEXT)");
			db.execSQL("CREATE TABLE location_push (_id INTEGER PRIMARY KEY AUTOINCREMENT, push_id INTEGER, lat REAL, lng REAL, "
					+ "shop_name TEXT, link_url TEXT, image_url TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	private final OpenHelper openHelper;
	protected SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		openHelper = new OpenHelper(context);
	}

	public DatabaseHelper open() {
		// getWritableDatabase creates the file and tables on first use.
		db = openHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		openHelper.close();
	}

	public long insertLog(String key, String status) {
		ContentValues values = new ContentValues();
		values.put("\"key\"", key);
		values.put("status", status);
		return db.insert("push_log", null, values);
	}

	/**
	 * The argument order is msg, imgUrl, title, unlike insertRecordWithTime; regdate, ctp, read
	 * and retry stay null.
	 */
	public long insertRecord(String msg, String imgUrl, String title, String key, String loadUrl) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("imgurl", imgUrl);
		values.put("title", title);
		values.put("\"key\"", key);
		values.put("loadurl", loadUrl);
		return db.insert(TABLE_PUSH, null, values);
	}

	public long insertRecordWithTime(String msg, String title, String imgUrl, String regdate, String key, String loadUrl, String ctp, String read, String retry) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("title", title);
		values.put("imgurl", imgUrl);
		values.put("regdate", regdate);
		values.put("\"key\"", key);
		values.put("loadurl", loadUrl);
		values.put("ctp", ctp);
		values.put("read", read);
		values.put("retry", retry);
		return db.insert(TABLE_PUSH, null, values);
	}

	public Cursor getAllPushes() {
		return db.query(TABLE_PUSH, null, null, null, null, null, "_id DESC");
	}

	/** Page n (0-based) of PAGE_SIZE rows, newest first. */
	public Cursor getPushPage(String page) {
		// Example: page "2" gives offset 40 and limit "40,20", rows 41 to 60 counted from the
		// newest; non-numeric text throws NumberFormatException.
		int offset = Integer.parseInt(page) * PAGE_SIZE;
		return db.query(TABLE_PUSH, null, null, null, null, null, "_id DESC", offset + "," + PAGE_SIZE);
	}

	public int deletePush(int id) {
		return db.delete(TABLE_PUSH, "_id=?", new String[]{String.valueOf(id)});
	}

	/** Rewrites title and message of the rows with this key, image and link. */
	public int updatePushContent(String msg, String title, String key, String imgurl, String loadurl) {
		ContentValues values = new ContentValues();
		values.put("msg", msg);
		values.put("title", title);
		String[] columns = {"\"key\"", "imgurl", "loadurl"};
		String[] given = {key, imgurl, loadurl};
		StringBuilder where = new StringBuilder();
		java.util.ArrayList<String> args = new java.util.ArrayList<String>();
		for (int i = 0; i < columns.length; i++) {
			if (i > 0) where.append(" AND ");
			// A null value is matched with IS NULL because "=?" never matches NULL in SQL.
			// Example: key "k", imgurl null and loadurl "u" give "key"=? AND imgurl IS NULL AND
			// loadurl=? with args k, u.
			if (given[i] == null) {
				where.append(columns[i]).append(" IS NULL");
			} else {
				where.append(columns[i]).append("=?");
				args.add(given[i]);
			}
		}
		// Returns how many rows matched and were rewritten.
		return db.update(TABLE_PUSH, values, where.toString(), args.toArray(new String[0]));
	}

	/** The newest stored push, or null when there is none. */
	public PushInfo getLatestPush() {
		Cursor cursor = db.query(TABLE_PUSH, null, null, null, null, null, "_id DESC", "1");
		PushInfo info = null;
		if (cursor.moveToFirst()) {
			info = new PushInfo();
			info.deliveryKey = cursor.getString(cursor.getColumnIndex("key"));
			info.title = cursor.getString(cursor.getColumnIndex("title"));
			info.body = cursor.getString(cursor.getColumnIndex("msg"));
			info.linkUrl = cursor.getString(cursor.getColumnIndex("loadurl"));
			// pushType carries the row _id, not a type column.
			info.pushType = cursor.getInt(cursor.getColumnIndex("_id"));
		}
		cursor.close();
		return info;
	}
}
