/*
 * A lazily created singleton that passes file paths to MediaScannerConnection so the system
 * indexes a saved file.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Asks the media scanner to index a saved file so it shows up in the gallery.
 */
public class MediaScanner {

	private static MediaScanner instance;

	private final Context context;

	private MediaScanner(Context context) {
		// Keeps the application context so the singleton never holds an activity; the first
		// caller's context is the one kept.
		this.context = context.getApplicationContext();
	}

	public static synchronized MediaScanner getInstance(Context context) {
		if (instance == null) {
			instance = new MediaScanner(context);
		}
		return instance;
	}

	public void scanFile(String path) {
		AppUtil.log(LogLevel.INFO, "scanFile : " + path);
		MediaScannerConnection.scanFile(context, new String[] { path }, null, null);
	}
}
