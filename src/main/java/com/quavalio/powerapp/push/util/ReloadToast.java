/*
 * Runnable that PushConfirmTask posts two seconds after a confirmed push with a URL; it shows the
 * decoded server message as a long toast, ignoring any exception from that, then loads owner.url
 * in the owner's web view.
 */
package com.quavalio.powerapp.push.util;

import android.widget.Toast;

import java.net.URLDecoder;

class ReloadToast implements Runnable {

	final PushConfirmTask pushConfirmTask;

	ReloadToast(PushConfirmTask pushConfirmTask) {
		this.pushConfirmTask = pushConfirmTask;
	}

	@Override
	public void run() {
		
		try {
			
			Toast.makeText(pushConfirmTask.owner.context, URLDecoder.decode(pushConfirmTask.msg), Toast.LENGTH_LONG).show();
			
		} catch (NullPointerException e) {
		} catch (Exception e) {
		}

		pushConfirmTask.owner.webView.loadUrl(pushConfirmTask.owner.url);

	}

}
