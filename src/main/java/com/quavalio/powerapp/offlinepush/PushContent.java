/*
 * Holds the cached push title, message, image and link URLs, and radius.
 */
package com.quavalio.powerapp.offlinepush;

class PushContent {
	final OfflinePushTask task;
	
	String title;
	String message;
	String imageUrl;
	String linkUrl;
	String radius;
	PushContent(OfflinePushTask task) {
		this.task = task;
	}
}
