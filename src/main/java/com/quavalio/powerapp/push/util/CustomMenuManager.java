/*
 * A lazily created, process-wide singleton around a fixed ten-slot array. setItem and getItem take
 * an index from 0 to 9 and throw ArrayIndexOutOfBoundsException outside that range. newItem only
 * creates an item; it is not stored until setItem is called.
 */
package com.quavalio.powerapp.push.util;

/**
 * Holds the ten custom bottom-menu slots filled by StartupTask. An unset slot is null.
 */
public class CustomMenuManager {

	private static CustomMenuManager instance;

	private final CustomMenuItem[] items = new CustomMenuItem[10];

	public static synchronized CustomMenuManager getInstance() {
		if (instance == null) {
			instance = new CustomMenuManager();
		}
		return instance;
	}

	public CustomMenuItem newItem() {
		return new CustomMenuItem();
	}

	public void setItem(int index, CustomMenuItem item) {
		items[index] = item;
	}

	public CustomMenuItem getItem(int index) {
		return items[index];
	}
}
