/*
 * Loads the AgreeLogoutRunnable's url into the activity's web view after the logout delay.
 */
package com.quavalio.powerapp.main;

class ReloadUrlRunnable implements Runnable {

	final AgreeLogoutRunnable owner;

	ReloadUrlRunnable(AgreeLogoutRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.owner.activity.webView.loadUrl(owner.url);
	}

}
