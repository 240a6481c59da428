/*
 * Shares the push database file through the base class; push_id ties a location_push row to a push
 * row's _id.
 */
package com.quavalio.powerapp.sjh446.database;

import android.content.ContentValues;
import android.content.Context;

/**
 * Saves PushRecords into the location_push table of the push database.
 */
public class PushRecordStore extends com.quavalio.powerapp.sjh446.db.DatabaseHelper {

	public PushRecordStore(Context context) {
		super(context);
	}

	public long save(PushRecord record) {
		ContentValues values = new ContentValues();
		values.put("push_id", record.pushId);
		values.put("lat", record.lat);
		values.put("lng", record.lng);
		values.put("shop_name", record.shopName);
		values.put("link_url", record.linkUrl);
		values.put("image_url", record.imageUrl);
		// Needs open() first; returns the new row id, or -1 if SQLite rejects the insert.
		return db.insert("location_push", null, values);
	}
}
