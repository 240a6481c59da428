/*
 * An adapter callback bridge: each row action from the push list arrives with its row position and
 * action code, and both are forwarded unchanged to the history screen.
 */
package com.quavalio.powerapp.main;

import com.quavalio.powerapp.sjh446.adapter.PushAdapterListener;

/**
 * Passes a push row's share or link button to PushHistoryActivity.shareItem.
 */
class PushItemListener implements PushAdapterListener {
	final PushHistoryActivity activity;

	PushItemListener(PushHistoryActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemAction(int position, int action) {
		activity.shareItem(position, action);
	}
}
