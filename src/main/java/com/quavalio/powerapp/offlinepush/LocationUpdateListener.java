/*
 * Handles each location fix for a LocationService. It keeps the better of the stored and new fix,
 * records the provider, and removes the listener so each start handles one fix. It then reads the
 * cached shops from OfflinePushTask and measures the distance from the new reading to each. The
 * shops are sorted nearest first and the nearest one marked in use is picked. If that shop is
 * within the cached push radius, its push text is attached and the service's notifier shows it.
 */
package com.quavalio.powerapp.offlinepush;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

class LocationUpdateListener implements LocationListener {
	final LocationService service;

	LocationUpdateListener(LocationService service) {
		this.service = service;
	}

	@Override
	public void onLocationChanged(Location location) {
		Location mBestReading = null;
		if (service.lastLocation == null) {
			mBestReading = location;
		} else {
			// isBetterLocation receives the stored fix first and the new reading second; true
			// keeps the new reading, false keeps the stored one.
			if (service.isBetterLocation(service.lastLocation, location)) {
				mBestReading = location;
			} else {
				mBestReading = service.lastLocation;
			}
		}

		// The GPS provider's name is "gps"; any other provider, including network, sets NETWORK.
		if (location.getProvider().equals("gps")) {
			service.status = LocationStatus.GPS;
		}
		else {
			service.status = LocationStatus.NETWORK;
		}

		service.lastLocation = mBestReading;
		if (service.locationManager != null) {
			// Removing the listener here ends updates after this first fix, so another reading
			// needs a new start.
			service.stop();
		}

		OfflinePushTask task = new OfflinePushTask(service.context);
		ArrayList shopList = new ArrayList();
		try {
			// 파일에 저장된 shopList 읽어오기
			ArrayList cachedShops = task.getShopList();

			if(cachedShops != null) {
				for(int i=0; i<cachedShops.size(); i++) {

					JSONObject shopJson = (JSONObject) cachedShops.get(i);

					// Shops missing lat or lng are skipped; a non-numeric value makes parseDouble
					// throw, which ends the whole scan in the catch below.
					if(!shopJson.isNull("lat") && !shopJson.isNull("lng")) {

						String lat = shopJson.getString("lat");
						String lng = shopJson.getString("lng");

						double lat_, lng_;
						lat_ = Double.parseDouble(lat);
						lng_ = Double.parseDouble(lng);

						double distance = service.vincentyDistance(location.getLatitude(), location.getLongitude(), lat_, lng_);

						OfflineShop shop = new OfflineShop(service);
						shop.distance = distance;
						shop.latitude = lat_;
						shop.longitude = lng_;

						String offlineShopName = null;
						String offlineStartTime = null;
						String offlineEndTime = null;
						String useState = null;
						String delState = null;

						if(!shopJson.isNull("offline_shopname")) offlineShopName = shopJson.getString("offline_shopname");
						if(!shopJson.isNull("offline_start_time")) offlineStartTime = shopJson.getString("offline_start_time");
						if(!shopJson.isNull("offline_end_time")) offlineEndTime = shopJson.getString("offline_end_time");
						if(!shopJson.isNull("use_state")) useState = shopJson.getString("use_state");
						if(!shopJson.isNull("del_state")) delState = shopJson.getString("del_state");

						shop.deleteState = delState;
						shop.shopName = offlineShopName;
						shop.startTime = offlineStartTime;
						shop.endTime = offlineEndTime;
						shop.useState = useState;

						// Only shops whose del_state is present and not "Y" are kept; a missing
						// del_state also drops the shop.
						if(delState != null && !delState.equals("Y")) {
							shopList.add(shop);
						}
					}
				}
			}

			if(shopList != null) {
				if(shopList.size() > 0 ) {

					// shopList 정렬
					Collections.sort(shopList, new ShopDistanceComparator(this));

					// 첫번째로 발견된 사용하는 매장 객체 획득 
					int foundIndex = -1;

					for (int i = 0; i < shopList.size(); i++) {
						OfflineShop _shop = (OfflineShop) shopList.get(i);

						if(_shop.useState != null && _shop.useState.equals("Y")) {

							foundIndex = i;

							break;
						}
					}

					if(foundIndex > -1) {

						OfflineShop shop = (OfflineShop) shopList.get(foundIndex);

						// 현재 위치에서 근접 매장까지의 거리 구하기
						double distance = service.vincentyDistance(location.getLatitude(), location.getLongitude(), shop.latitude, shop.longitude);

						// 캐시된 푸시 정보  json String 읽기
						PushContent pushContent = task.getPushContent();

						if(pushContent == null) {
							return;
						}

						// The cached radius must be a whole number; a value such as "100.5" throws
						// NumberFormatException and no notification is sent.
						int radius = Integer.parseInt(pushContent.radius);

						// vincentyDistance returns metres, so with radius "100" a shop 80.3 m away
						// is notified and one 120 m away is not.
						if(distance > -1 && distance <= radius) {

							shop.pushTitle = pushContent.title;
							shop.pushMessage = pushContent.message;
							shop.pushImageUrl = pushContent.imageUrl;
							shop.pushLinkUrl = pushContent.linkUrl;

							service.notifyShop(shop); // 노티 생성 및 발생
						} 
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onProviderDisabled(String s) {}
	@Override
	public void onProviderEnabled(String s) {}
	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {}
}
