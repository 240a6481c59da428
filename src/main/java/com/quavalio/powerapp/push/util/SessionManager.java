/*
 * A lazily created singleton whose fields, held in memory only, are shared by the screens and
 * tasks of one process. The push-notice flag is read from preferences, and cookies are written out
 * by saveSession. recordUrl keeps a one-step back URL, and getMainUrl picks the member or guest
 * URL by the login flag. resetSession clears the login state and session cookies.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.os.Handler;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.util.Map;

/**
 * Process-wide session state: login flag, the page to open after a login (LoadState), the visited
 * URLs, the main-page URLs for members and guests, the bottom-menu order from the settings
 * response, and whether the push history screen is showing.
 */
public class SessionManager {

	private static SessionManager instance;

	private boolean loggedIn;
	private boolean autoLogin;
	private boolean logoutRequested;
	private boolean pushHistoryOpen;
	/**
	 * NONE means no page is waiting after a login; resetSession puts it back.
	 */
	private LoadState loadState = LoadState.NONE;
	private Handler handler;
	private Map<String, Integer> menuItems;
	private String currentUrl;
	private String backUrl;
	private String guestUrl;
	private String memberUrl;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public boolean isLoggedIn() {
		return loggedIn;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setAutoLogin(boolean autoLogin) {
		this.autoLogin = autoLogin;
	}

	/** True while the member keeps push notices on (PREF_ALIM_VALUE "Y"). */
	public boolean isAlimOn() {
		// Read from preferences on each call, so it follows changes without a setter here; any
		// value other than "Y", or none, counts as off.
		return new PrefStore(PrefStore.mContext).getString("PREF_ALIM_VALUE", "N").equals("Y");
	}

	public boolean isLogoutRequested() {
		return logoutRequested;
	}

	public void setLogoutRequested(boolean logoutRequested) {
		this.logoutRequested = logoutRequested;
	}

	public LoadState getState() {
		return loadState;
	}

	public void setLoadState(LoadState state) {
		this.loadState = state;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/** Bottom-menu keys ("\"back_path\"" ...) mapped to their offset in the settings response. */
	public Map<String, Integer> getMenuItems() {
		return menuItems;
	}

	public void setMenuItems(Map<String, Integer> menuItems) {
		this.menuItems = menuItems;
	}

	public boolean isPushHistoryOpen() {
		return pushHistoryOpen;
	}

	public void setPushHistoryOpen(boolean open) {
		this.pushHistoryOpen = open;
	}

	/** Records a visited page; the page before it becomes the back URL. */
	public void recordUrl(String url) {
		// Example: after A then B, back is A; recording B again leaves back at A; the very first
		// URL leaves back null.
		if (currentUrl != null && !currentUrl.equals(url)) {
			backUrl = currentUrl;
		}
		currentUrl = url;
	}

	/** The page to return to (what 2 of SessionEventHandler). */
	public String getBackUrl() {
		return backUrl;
	}

	public void setReturnUrl(String url) {
		backUrl = url;
	}

	public void setGuestUrl(String url) {
		guestUrl = url;
	}

	public void setMemberUrl(String url) {
		memberUrl = url;
	}

	/** The main page for the current login state (what 3 of SessionEventHandler). */
	public String getMainUrl() {
		// Null until the matching setter has run.
		return loggedIn ? memberUrl : guestUrl;
	}

	/** Forgets the login before a new member joins: login flag, pending page and session cookies. */
	public void resetSession(Context context) {
		loggedIn = false;
		loadState = LoadState.NONE;
		// Passing null skips the completion callback; only session cookies are removed, persistent
		// ones stay.
		CookieManager.getInstance().removeSessionCookies(null);
	}

	/** Writes the WebView's cookies to storage so the shop session survives a restart. */
	public void saveSession(WebView webView) {
		// flush writes CookieManager's in-memory cookies to storage for every WebView, not just
		// the one passed in.
		CookieManager.getInstance().flush();
	}
}
