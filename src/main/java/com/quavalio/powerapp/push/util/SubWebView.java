/*
 * A WebView subclass whose close() detaches it from any ViewGroup parent and then calls destroy(),
 * so the view must not be used afterwards.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

/**
 * WebView for pages opened with window.open. close() takes it off the screen and frees it.
 */
public class SubWebView extends WebView {

	public SubWebView(Context context) {
		super(context);
	}

	public void close() {
		if (getParent() instanceof ViewGroup) {
			((ViewGroup) getParent()).removeView(this);
		}
		destroy();
	}
}
