/*
 * An immutable value made only through PushRecordBuilder; PushRecordStore, in the same package,
 * reads its package-private fields directly.
 */
package com.quavalio.powerapp.sjh446.database;

/**
 * Location details of an offline (shop) push, keyed by the push row id.
 */
public class PushRecord {
	final long pushId;
	final double lat;
	final double lng;
	final String shopName;
	final String linkUrl;
	final String imageUrl;

	PushRecord(PushRecordBuilder builder) {
		this.pushId = builder.pushId;
		this.lat = builder.lat;
		this.lng = builder.lng;
		this.shopName = builder.shopName;
		this.linkUrl = builder.linkUrl;
		this.imageUrl = builder.imageUrl;
	}
}
