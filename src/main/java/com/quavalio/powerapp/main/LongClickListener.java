/*
 * Decides from the WebView's last hit test which element the press landed on.
 */
package com.quavalio.powerapp.main;

import android.view.View;
import android.webkit.WebView;

/**
 * Long press on an image in the main WebView saves the image (ImageDownloadTask); other long presses
 * are left to the WebView.
 */
class LongClickListener implements View.OnLongClickListener {
    final MainActivity activity;

    LongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult hit = activity.webView.getHitTestResult();
        // Covers a bare image and an image inside a link; for both, getExtra gives the image URL
        // handed to the download task.
        if (hit.getType() == WebView.HitTestResult.IMAGE_TYPE || hit.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            new ImageDownloadTask(activity).execute(hit.getExtra());
            return true;
        }
        // Returning false lets the WebView run its own long-press handling.
        return false;
    }
}
