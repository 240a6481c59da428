/*
 * Tracker contract: init must supply the Context before start begins location updates.
 */
package com.quavalio.powerapp.offlinepush;

import android.content.Context;

interface LocationTracker {

	public void init(Context context);
	public void start();
}
