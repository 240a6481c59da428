/*
 * Holds which package is in front and whether the push history screen is open.
 */
package com.quavalio.powerapp.sjh446.receiver;

class AppState {
	final NotificationReceiver owner;
	String packageName;
	boolean isPushHistoryOpen;
	
	AppState(NotificationReceiver owner) {
		this.owner = owner;
	}
	
}
