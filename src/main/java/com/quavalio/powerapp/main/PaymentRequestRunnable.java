/*
 * Started on the UI thread by JsBridge.processContent, it gathers the stored rkey and its input
 * time and the activity's pendingOrderNum, and passes them with the page's price, variable and
 * address to PaymentManager.requestPayment.
 */
package com.quavalio.powerapp.main;

import java.text.ParseException;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.payment.client.PaymentManager;

class PaymentRequestRunnable implements Runnable {
	final JsBridge bridge;
	final String price;
	final String variable;
	final String address;

	PaymentRequestRunnable(JsBridge jsBridge, String price, String variable, String address) {
		bridge = jsBridge;
		this.price = price;
		this.variable = variable;
		this.address = address;
	}

	@Override
	public void run() {
		String rkeyInputTime = "";
		String rkey = "";
		// A ParseException from getRkey is only printed, leaving rkey empty so the payment request
		// still goes out without one.
		try {
			rkey = AppUtil.getRkey(bridge.activity);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		AppUtil.log(LogLevel.ERROR, (new StringBuilder()).append("get price :")
				.append(price).toString());
		AppUtil.log(LogLevel.ERROR, (new StringBuilder()).append("get value :")
				.append(bridge.activity.pendingOrderNum).toString());
		AppUtil.log(LogLevel.ERROR, "get mKey : [hidden]");
		AppUtil.log(LogLevel.ERROR, (new StringBuilder()).append("get var :")
				.append(variable).toString());
		AppUtil.log(LogLevel.ERROR, (new StringBuilder()).append("get addr :")
				.append(address).toString());
		// The stored input time is read only when an rkey exists; with an empty rkey, both values
		// are sent as empty strings.
		if (!rkey.isEmpty())
			rkeyInputTime = (new PrefStore(bridge.activity)).getString(
					"PREF__ONETIME__RKEY_INPUT_TIME", "");
		PaymentManager.getInstance().requestPayment(bridge.activity, false, price, "",
				bridge.activity.pendingOrderNum, rkey, rkeyInputTime, variable, address);
	}
}
