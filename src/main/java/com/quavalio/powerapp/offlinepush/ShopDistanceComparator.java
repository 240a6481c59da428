package com.quavalio.powerapp.offlinepush;

import java.util.Comparator;

/**
 * Orders shops by distance ascending, nearest first. Double.compareTo places NaN after every
 * number.
 */
class ShopDistanceComparator implements Comparator {
	final LocationUpdateListener listener;
	ShopDistanceComparator(LocationUpdateListener locationupdatelistener) {
		super();
		this.listener = locationupdatelistener;
	}

	public int compareDistance(OfflineShop a, OfflineShop b) {
		Double first = a.distance;
		Double second = b.distance;
		int result = first.compareTo(second);

		return result;
	}

	@Override
	public int compare(Object obj, Object obj1) {
		OfflineShop o1 = (OfflineShop) obj;
		OfflineShop o2 = (OfflineShop) obj1;
		int result = compareDistance(o1, o2);

		return result;
	}
}
