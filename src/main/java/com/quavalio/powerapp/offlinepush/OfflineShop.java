/*
 * Holds one cached shop's location, schedule, state flags and distance from the current fix, plus
 * its push text.
 */
package com.quavalio.powerapp.offlinepush;

class OfflineShop {
	final LocationService service;
	
	String shopName;
	String startTime;
	String endTime;
	String useState;
	String deleteState;
	String pushTitle;
	String pushMessage;
	String pushImageUrl;
	String pushLinkUrl;
	
	double latitude;
	double longitude;
	double distance;
	
	OfflineShop(LocationService service) {
		this.service = service;
	}
}
