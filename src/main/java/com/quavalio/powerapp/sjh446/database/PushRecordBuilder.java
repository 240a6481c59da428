/*
 * The required push id and coordinates go into the constructor. The setters for the optional shop
 * name, link and image return this for chaining, and any left unset stay null.
 */
package com.quavalio.powerapp.sjh446.database;

/**
 * Builds a PushRecord from the push row id and shop position plus optional shop name and links.
 */
public class PushRecordBuilder {
	final long pushId;
	final double lat;
	final double lng;
	String shopName;
	String linkUrl;
	String imageUrl;

	public PushRecordBuilder(long pushId, double lat, double lng) {
		this.pushId = pushId;
		this.lat = lat;
		this.lng = lng;
	}

	public PushRecordBuilder shopName(String shopName) {
		this.shopName = shopName;
		return this;
	}

	public PushRecordBuilder linkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
		return this;
	}

	public PushRecordBuilder imageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
		return this;
	}

	public PushRecord build() {
		// Unset optional values reach the database as NULL.
		return new PushRecord(this);
	}
}
