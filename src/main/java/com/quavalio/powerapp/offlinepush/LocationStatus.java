/*
 * Tracks which provider gave the last fix: none yet, network or GPS.
 */
package com.quavalio.powerapp.offlinepush;

public enum LocationStatus {
	NOTLOADING, NETWORK, GPS
}
