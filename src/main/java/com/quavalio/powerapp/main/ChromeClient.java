/*
 * One instance serves the main WebView and every popup, because each popup is given this same
 * client. Popup state lives in MainActivity's popupWebView, innerPopupWebView and their open
 * flags, which onCreateWindow sets and onCloseWindow clears. For file picks, the page's callback
 * is stored in MainActivity before the chooser starts, and the activity result completes it.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.SubWebView;

/**
 * Chrome client of the main WebView: JavaScript alert and confirm as native dialogs, window.open in
 * a popup WebView laid over the main layout, window.close, the progress bar and the file chooser.
 * Fullscreen video comes from FullscreenChromeClient.
 */
class ChromeClient extends FullscreenChromeClient {
    /**
     * A typed reference to the same activity passed to the superclass, so that MainActivity's
     * fields can be reached.
     */
    final MainActivity activity;

    ChromeClient(MainActivity mainActivity, Activity activity) {
        super(mainActivity, activity);
        this.activity = mainActivity;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // Returning true means the app owns the JsResult; the page's script waits until the OK
        // listener answers it, which is why the dialog cannot be cancelled.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsAlertOkListener(this, result))
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
        // Both buttons answer the JsResult, and setCancelable(false) removes the Back-key path
        // that would leave it pending.
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new JsConfirmOkListener(this, result))
                .setNegativeButton(android.R.string.cancel, new JsCancelListener(this, result))
                .setCancelable(false)
                .create()
                .show();
        return true;
    }

    /**
     * window.open / target=_blank: a popup WebView over the main layout. A window opened from the
     * popup itself becomes the inner popup.
     */
    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        AppUtil.log(LogLevel.DEBUG, "onCreateWindow");
        SubWebView child = new SubWebView(activity);
        child.getSettings().setJavaScriptEnabled(true);
        child.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        child.getSettings().setSupportMultipleWindows(true);
        child.getSettings().setDomStorageEnabled(true);
        // The popup gets its own WebViewClient but shares this chrome client, so its alerts,
        // progress and further window.open calls come back here.
        child.setWebViewClient(new ChildWebViewClient(this));
        child.setWebChromeClient(this);
        // ChildWebViewClient's popup_close() rewrite calls window.Android.closeWindow()
        child.addJavascriptInterface(new JsBridge(activity), "Android");
        FrameLayout container = (FrameLayout) activity.findViewById(R.id.fl_activity_main_container);
        // The popup is added full size on top of the container's existing children, so it covers
        // the page until it is closed.
        container.addView(child, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Only a window opened by the outer popup while that popup is open is nested; any other
        // opener, the main WebView included, makes the child the outer popup.
        if (activity.popupOpen && view == activity.popupWebView) {
            activity.innerPopupWebView = child;
            activity.innerPopupOpen = true;
        } else {
            activity.popupWebView = child;
            activity.popupOpen = true;
        }
        // The engine waits on this transport: the new WebView must be set on it and the message
        // sent, or the requested page never loads.
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(child);
        resultMsg.sendToTarget();
        return true;
    }

    @Override
    public void onCloseWindow(WebView window) {
        AppUtil.log(LogLevel.DEBUG, "onCloseWindow");
        // The inner popup is checked first; a window that matches neither field is left untouched.
        if (window == activity.innerPopupWebView) {
            activity.innerPopupOpen = false;
            activity.innerPopupWebView.close();
            activity.innerPopupWebView = null;
        } else if (window == activity.popupWebView) {
            activity.popupOpen = false;
            activity.popupWebView.close();
            activity.popupWebView = null;
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // The bar may be null; in that case progress is only passed on to the superclass.
        if (activity.progressBar != null) {
            activity.progressBar.setProgress(newProgress);
        }
        super.onProgressChanged(view, newProgress);
    }

    /**
     * &lt;input type=file&gt; on Android 4.1-4.4 (hidden API); MainActivity answers request 10001 with a
     * single Uri.
     */
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // This is not an override: the platform finds the method by its exact signature, so
        // renaming it or changing its parameters silently disables uploads on those versions.
        activity.legacyFileChooserCallback = uploadMsg;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(acceptType == null || acceptType.length() == 0 ? "*/*" : acceptType);
        activity.startActivityForResult(Intent.createChooser(intent, null), MainActivity.REQ_CODE_OPEN_LEGACY_FILE_CHOOSER);
    }

    /**
     * &lt;input type=file&gt; on Android 5+; MainActivity answers request 10004 with a Uri[].
     */
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Stored first, so the activity result can complete it.
        activity.filePathCallback = filePathCallback;
        try {
            activity.startActivityForResult(fileChooserParams.createIntent(), MainActivity.REQ_CODE_OPEN_FILE_CHOOSER);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            // When no app can handle the intent, the callback is cleared and false is returned, so
            // the WebView treats the chooser as not shown and no stale callback is kept.
            activity.filePathCallback = null;
            return false;
        }
        return true;
    }
}
