/*
 * Orders OfflineShop objects by ascending distance through Double.compareTo, so sorting puts the
 * nearest shop first; any other element type makes compare throw ClassCastException.
 */
package com.quavalio.powerapp.offlinepush;

import java.util.Comparator;

class ShopDistanceComparator implements Comparator {
	final LocationUpdateListener listener;
	ShopDistanceComparator(LocationUpdateListener listener) {
		super();
		this.listener = listener;
	}

	public int compareDistance(OfflineShop a, OfflineShop b) {
		Double first = a.distance;
		Double second = b.distance;
		return first.compareTo(second);
	}

	@Override
	public int compare(Object a, Object b) {
		OfflineShop o1 = (OfflineShop) a;
		OfflineShop o2 = (OfflineShop) b;
		return compareDistance(o1, o2);
	}
}
