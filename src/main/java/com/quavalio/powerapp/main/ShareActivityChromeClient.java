/*
 * One chrome client is shared by the share screen's first WebView and every popup, since each
 * popup receives this same instance. A window.open creates a WebView with the opener's user agent
 * and multi-window support, so popups can open further popups. That WebView is layered over the
 * opener and handed back through the transport message, and closing any window ends the whole
 * screen.
 */
package com.quavalio.powerapp.main;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebChromeClient;

/**
 * Chrome client of the share screen: the share page is opened with window.open, so the new
 * window becomes a WebView over the first one and the back key's target; it also drives the
 * progress bar.
 */
class ShareActivityChromeClient extends WebChromeClient {
	final ShareActivity activity;

	ShareActivityChromeClient(ShareActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
		WebView popup = new WebView(activity);
		popup.getSettings().setJavaScriptEnabled(true);
		popup.getSettings().setSupportMultipleWindows(true);
		popup.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		popup.getSettings().setUserAgentString(view.getSettings().getUserAgentString());
		popup.setWebViewClient(new ShareActivityWebClient(activity));
		popup.setWebChromeClient(this);
		((ViewGroup) view.getParent()).addView(popup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		activity.backWebView = popup;
		WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
		transport.setWebView(popup);
		// The new window only starts loading once the transport message is sent.
		resultMsg.sendToTarget();
		return true;
	}

	@Override
	public void onCloseWindow(WebView window) {
		activity.finish();
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		activity.progressBar.setProgress(newProgress);
		// Hidden at 100. ShareActivityWebClient.onPageStarted makes it visible again for the next
		// page.
		if (newProgress >= 100) {
			activity.progressBar.setVisibility(View.GONE);
		}
	}
}
