/*
 * Callback through which a finished image download delivers its Bitmap, which may be null.
 */
package com.quavalio.powerapp.offlinepush;

import android.graphics.Bitmap;

interface BitmapListener {
    void onBitmapReady(Bitmap bitmap);
}
