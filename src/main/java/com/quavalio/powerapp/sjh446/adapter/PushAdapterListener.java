/*
 * Gets the row position and button index; index 4 exists only for rows with a link.
 */
package com.quavalio.powerapp.sjh446.adapter;

/**
 * Receives the row buttons of the push history list. action: 0 KakaoTalk, 1 KakaoStory,
 * 2 Facebook, 3 Twitter, any other value opens the push's link.
 */
public interface PushAdapterListener {
	void onItemAction(int position, int action);
}
