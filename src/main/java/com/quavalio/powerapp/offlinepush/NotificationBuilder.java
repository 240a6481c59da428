package com.quavalio.powerapp.offlinepush;

import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.a.f;
import android.support.v4.a.h;

import com.quavalio.powerapp.sjh446.receiver.NotificationReceiver;

/**
 * Posts the notification after the image download finishes; a null bitmap still gives a plain
 * notification without the picture style.
 */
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
      intent.addFlags(268435456);
      // The "location" key makes NotificationReceiver skip push-stats and CRM reporting when
      // tapped.
      intent.putExtra("push_key", "location");
      // NotificationReceiver handles only the action built from the package name
      // com.quavalio.powerapp.sjh446.
      intent.setAction(this.owner.context.getPackageName() + ".noti.RECEIVED");
      String tickerText = this.title;
      String contentTitle = this.title;
      String contentText = this.message;
      launcherIconId = this.owner.context.getResources().getIdentifier("ic_launcher", "drawable", this.owner.context.getPackageName());
      
      h builder = (new h(this.owner.context)).a(launcherIconId).c(this.message).a(tickerText).b(contentText).a(true);
      if(bitmap != null) {
          f style = new f(builder);
          style.a(contentTitle);
          style.b(contentText);
          style.a(bitmap);
          builder.a(style);
       }

      PendingIntent pendingIntent = PendingIntent.getBroadcast(this.owner.context, 0, intent, 268435456);
      builder.b(2);
      builder.c(2);
      builder.a(pendingIntent);
      // The fixed id 100 makes each new notification replace the previous one.
      this.owner.notificationManager.notify(100, builder.a());
   }
}
