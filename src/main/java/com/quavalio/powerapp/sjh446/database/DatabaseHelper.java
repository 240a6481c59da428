/*
 * A subclass that adds two writes to the shared push table; open() must have run first, since both
 * use the inherited db field.
 */
package com.quavalio.powerapp.sjh446.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * The push database as used by offline pushes and benefit confirmation: same file and table as
 * sjh446.db.DatabaseHelper, so these rows show in the push history.
 */
public class DatabaseHelper extends com.quavalio.powerapp.sjh446.db.DatabaseHelper {

	public DatabaseHelper(Context context) {
		super(context);
	}

	/** Stores a push and returns its row id. */
	public long insert(String msg, String title, String imgUrl, String regdate, String key, String loadUrl, String ctp, String read, String retry) {
		// Same argument order as insertRecordWithTime; returns -1 when the insert fails.
		return insertRecordWithTime(msg, title, imgUrl, regdate, key, loadUrl, ctp, read, retry);
	}

	/** Marks the push's benefit as confirmed ("Y") or not. */
	public int updateStatus(int id, String status) {
		ContentValues values = new ContentValues();
		values.put("check_yn", status);
		// Returns the number of rows changed, 0 when no row has that id.
		return db.update(TABLE_PUSH, values, "_id=?", new String[]{String.valueOf(id)});
	}
}
