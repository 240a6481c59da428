/*
 * A worker thread that downloads an image over HTTP from its URL, decodes it into a Bitmap and
 * passes the result to its listener. The callback runs on this download thread, not the UI thread.
 */
package com.quavalio.powerapp.offlinepush;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

class BitmapDownloader extends Thread {
   private Bitmap bitmap;
   private BitmapListener listener;
   final ShopNotifier owner;
   private String url;

   public BitmapDownloader(ShopNotifier owner, String url) {
	  super();
      this.owner = owner;
      this.url = url;
   }

   public void setListener(BitmapListener listener) {
      this.listener = listener;
   }

   public void run() {
      HttpURLConnection connection = null;
      try {
         connection = (HttpURLConnection)(new URL(this.url)).openConnection();
         connection.setDoInput(true);
         connection.connect();
         InputStream inputStream = connection.getInputStream();
         this.bitmap = BitmapFactory.decodeStream(inputStream);
         inputStream.close();
      } catch (IOException e) {
         e.printStackTrace();
      } finally {
         if(connection != null) {
            connection.disconnect();
         }
      }

      // This runs even after an IOException, so the listener receives null when the download
      // failed. It also gets null when BitmapFactory could not decode the stream. Set the listener
      // before start() so this check sees it.
      if(this.listener != null) {
         this.listener.onBitmapReady(this.bitmap);
      }

   }
}
