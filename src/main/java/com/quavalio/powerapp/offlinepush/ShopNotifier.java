/*
 * Turns a nearby shop into a recorded push and, if enabled, a notification. showNotification
 * checks the shop's fields, state flags and time window. It then wakes the screen and stores the
 * push in the database and record store. When the location preference allows, it downloads the
 * image and builds the notification.
 */
package com.quavalio.powerapp.offlinepush;

import android.app.NotificationManager;
import android.content.Context;

import com.quavalio.powerapp.sjh446.database.DatabaseHelper;
import com.quavalio.powerapp.sjh446.database.PushRecord;
import com.quavalio.powerapp.sjh446.database.PushRecordBuilder;
import com.quavalio.powerapp.sjh446.database.PushRecordStore;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.PrefStore;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

class ShopNotifier {
	NotificationManager notificationManager;
	Context context;
	
	public ShopNotifier(Context ctx) {
		this.context = ctx;
		notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
	
	public void showNotification(OfflineShop shop) {
		if(shop != null) {
			// Passes shops with a name, non-zero coordinates and both times; useState and
			// deleteState are then compared directly, so both must be non-null here.
			if(shop.shopName != null && shop.latitude != 0 && shop.longitude != 0 && shop.startTime != null && shop.endTime != null) {
				if(!shop.useState.equals("N")) {
					if(!shop.deleteState.equals("Y")) {
						if(isWithinTimeRange(shop.startTime, shop.endTime)) {
								
							AppUtil.wakeScreen(context);
							
							SimpleDateFormat sdf = new SimpleDateFormat("yyy/MM/dd HH:mm:ss");
							String date = sdf.format(new Date(System.currentTimeMillis()));

							String shopName = shop.shopName;
							String imageUrl = shop.pushImageUrl;
							String linkUrl = shop.pushLinkUrl;
							// Every "[OFFLINE_SHOPNAME]" placeholder in title and message becomes
							// the shop name.
							String title = shop.pushTitle.replace("[OFFLINE_SHOPNAME]", shopName);
							String message = shop.pushMessage.replace("[OFFLINE_SHOPNAME]", shopName);
							double lat = shop.latitude;
							double lng = shop.longitude;
							
							DatabaseHelper db = new DatabaseHelper(context);
							db.open();
							long pushId = db.insert(message, title, imageUrl, date, "location", linkUrl, null, "Y", "N");
							db.close();

							PushRecord record = new PushRecordBuilder(pushId, lat, lng)
								.shopName(shopName)
								.linkUrl(linkUrl)
								.imageUrl(imageUrl)
								.build();

							PushRecordStore store = new PushRecordStore(context);
							store.open();
							store.save(record);
							store.close();
							
							PrefStore pref = new PrefStore(context); //권한 getString
							// With the default "N" the push is recorded but no notification is
							// built.
							String locationStatus = pref.getString("PREF_LOCATION_VALUE", "N");
							if (!locationStatus.equals("N")) {
								BitmapDownloader bitmapDownloader = new BitmapDownloader(this, imageUrl);
								bitmapDownloader.setListener(new NotificationBuilder(this, title, message));
								bitmapDownloader.start();
							}
						}
					}
				}	
			}	
		}
	}
	
	/**
	 * Times parse as HH:mm on one base day, so only clock time counts and both bounds are
	 * exclusive: with 09:00 to 18:00, 12:30 passes and 09:00 does not. A range such as 22:00 to
	 * 02:00 gives false at every time.
	 */
	public boolean isWithinTimeRange(String startTime, String endTime) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		SimpleDateFormat dateFormat2 = new SimpleDateFormat("yyyy-MM-dd");

		Date now = new Date(System.currentTimeMillis());
		String currentTimeStr = dateFormat.format(now);

		Date startTimeDate;
		Date endTimeDate;
		Date currentTimeDate;

		try {
			startTimeDate = dateFormat.parse(startTime);
			endTimeDate = dateFormat.parse(endTime);
			currentTimeDate = dateFormat.parse(currentTimeStr);

			if(currentTimeDate.after(startTimeDate) && currentTimeDate.before(endTimeDate)) {
				PrefStore prefStore = new PrefStore(context);
				// The literal default "yyyy-MM-dd" means no date is saved yet; the first in-range
				// call saves today and returns true.
				String receivedFormatedDate = prefStore.getString("PREF_OFFLINE_PUSH_RECEIVED_TIME", "yyyy-MM-dd");
				
				String nowDate = dateFormat2.format(now);
				Date nowParsedDate = dateFormat2.parse(nowDate);
				
				if(receivedFormatedDate.equals("yyyy-MM-dd")) {
					prefStore.putString("PREF_OFFLINE_PUSH_RECEIVED_TIME", dateFormat2.format(nowParsedDate));
					return true;
				}

				// Later calls pass only on a day after the saved one, so a second call the same
				// day returns false.
				if(nowParsedDate.after(dateFormat2.parse(receivedFormatedDate))) {
					prefStore.putString("PREF_OFFLINE_PUSH_RECEIVED_TIME", dateFormat2.format(nowParsedDate));
					return true;
				}
				
				
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}
}
