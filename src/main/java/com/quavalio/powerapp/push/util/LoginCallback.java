/*
 * One method receives the result string; compare it with "Y".
 */
package com.quavalio.powerapp.push.util;

/**
 * Receives the outcome of a login: "Y" when the member is logged in.
 */
public interface LoginCallback {

	void onLoginResult(String result);
}
