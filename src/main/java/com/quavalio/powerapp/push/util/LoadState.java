/*
 * NONE, SessionManager's starting value, means no page is waiting.
 */
package com.quavalio.powerapp.push.util;

/** The page MainActivity should open once a pending login has finished (see SessionEventHandler). */
public enum LoadState {
	NONE, DELIVERY, INVITE, REVIEW, QNA, MORE, PUSH
}
