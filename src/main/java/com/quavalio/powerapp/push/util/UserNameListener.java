/*
 * Called on the main thread with the name, or an empty string.
 */
package com.quavalio.powerapp.push.util;

/**
 * Told by UserNameTask when the member name lookup has finished.
 */
public interface UserNameListener {

	void onUserName(String userName);
}
