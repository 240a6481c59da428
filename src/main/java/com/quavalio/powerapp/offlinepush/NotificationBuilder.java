/*
 * Posts a high-priority, auto-cancelling notification with the stored title and message once an
 * image download finishes. Tapping it broadcasts an intent to NotificationReceiver. When a Bitmap
 * arrived it is shown in the expanded big-picture layout; otherwise a plain text notification is
 * posted.
 */
package com.quavalio.powerapp.offlinepush;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;

import com.quavalio.powerapp.sjh446.receiver.NotificationReceiver;

class NotificationBuilder implements BitmapListener {
  final ShopNotifier owner;
  final String title;
  final String message;
  
  NotificationBuilder(ShopNotifier owner, String title, String message) {
    this.owner = owner;
    this.title = title;
    this.message = message;
  }

  @Override
  public void onBitmapReady(Bitmap bitmap) {
	  int launcherIconId;
      Intent intent = new Intent(this.owner.context, NotificationReceiver.class);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // NotificationReceiver treats the "location" key as a signal to skip the push-stats post and
      // the CRM calls.
      intent.putExtra("push_key", "location");
      // NotificationReceiver handles only the action built from the package name
      // com.quavalio.powerapp.sjh446.
      intent.setAction(this.owner.context.getPackageName() + ".noti.RECEIVED");
      String contentTitle = this.title;
      String contentText = this.message;
      // The launcher drawable is looked up by name at runtime; getIdentifier returns 0 when no
      // such drawable exists.
      launcherIconId = this.owner.context.getResources().getIdentifier("ic_launcher", "drawable", this.owner.context.getPackageName());
      
      NotificationCompat.Builder builder = (new NotificationCompat.Builder(this.owner.context)).setSmallIcon(launcherIconId).setTicker(this.message).setContentTitle(contentTitle).setContentText(contentText).setAutoCancel(true);
      // A null bitmap from a failed download skips the big-picture style, but the text
      // notification is still posted.
      if(bitmap != null) {
          NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle(builder);
          style.setBigContentTitle(contentTitle);
          style.setSummaryText(contentText);
          style.bigPicture(bitmap);
          builder.setStyle(style);
       }

      // Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast, so a tap
      // delivers this intent's extras.
      PendingIntent pendingIntent = PendingIntent.getBroadcast(this.owner.context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
      builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
      builder.setPriority(NotificationCompat.PRIORITY_MAX);
      builder.setContentIntent(pendingIntent);
      // The fixed id 100 makes each new notification replace the previous one instead of stacking.
      this.owner.notificationManager.notify(100, builder.build());
   }
}
