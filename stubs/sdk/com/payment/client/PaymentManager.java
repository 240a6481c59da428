/*
 * Stand-in for com.payment.client.PaymentManager, an order-report SDK that can't be had. requestPayment()
 * reports a completed order (amount, order number, campaign key); the stand-in keeps the last report and an
 * order count in the preferences file "com.payment.client" instead of sending it.
 */
package com.payment.client;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

/** Reports orders with their campaign key (singleton). */
public final class PaymentManager {

	private static PaymentManager instance;

	private PaymentManager() {
	}

	public static synchronized PaymentManager getInstance() {
		if (instance == null) {
			instance = new PaymentManager();
		}
		return instance;
	}

	public void requestPayment(Activity activity, boolean debug, String price, String currency, String orderNo,
			String rkey, String rkeyTime, String variable, String address) {
		SharedPreferences prefs = activity.getSharedPreferences("com.payment.client", Activity.MODE_PRIVATE);
		prefs.edit().putString("price", price).putString("currency", currency).putString("order_no", orderNo)
				.putString("rkey", rkey).putString("rkey_time", rkeyTime).putString("variable", variable)
				.putString("address", address).putInt("order_count", prefs.getInt("order_count", 0) + 1).apply();
		if (debug) {
			Log.d("PaymentManager", "order " + orderNo + " " + price);
		}
	}
}
