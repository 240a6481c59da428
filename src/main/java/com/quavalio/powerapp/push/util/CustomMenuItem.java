/*
 * A plain holder with public fields, filled by the caller and stored per slot in
 * CustomMenuManager; fields not set stay null.
 */
package com.quavalio.powerapp.push.util;

/**
 * One custom bottom-menu button from the settings: its label, the page it opens (path under
 * "m/") and the URL of its icon.
 */
public class CustomMenuItem {

	public String name;
	public String path;
	public String imageUrl;
}
