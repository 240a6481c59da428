/*
 * Wraps one private SharedPreferences file, named by prefName, with putters and getters for int,
 * String and boolean values. Each call fetches the preferences through the static mContext. Each
 * put writes one key and commits it. Getters return the stored value, or the caller's default when
 * the key is absent or the read throws.
 */
package com.quavalio.powerapp.push.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefStore {

	/**
	 * Static, so each new PrefStore replaces the context used by every existing instance.
	 */
	static Context mContext;
	
	private final String prefName = "com.quavalio.powerapp.pref";
	
	public PrefStore(Context context) {
		
		mContext = context;
		
	}
	
	public void putInt(String key, int value) {
	
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		// commit() writes to storage before returning, so each put blocks its calling thread until
		// the write ends; the returned success flag is ignored.
		editor.commit();
		
	}

	public void putString(String key, String value) {
	
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
		
	}

	public void putBoolean(String key, boolean value) {
	
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
		
	}

	public int getInt(String key, int defaultValue) {
		
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		try {
			// A key stored with another type makes SharedPreferences throw ClassCastException,
			// which is swallowed. For example, getInt on a String-valued key returns defaultValue.
			defaultValue = pref.getInt(key, defaultValue);
		} catch (Exception e) {
		}
		
		return defaultValue;
		
	}

	public String getString(String key, String defaultValue) {
		
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		try {
			defaultValue = pref.getString(key, defaultValue);
		} catch (Exception e) {
		}
		
		return defaultValue;
		
	}	
	
	public boolean getBoolean(String key, boolean defaultValue) {
		
		SharedPreferences pref = mContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
		
		try {
			defaultValue = pref.getBoolean(key, defaultValue);
		} catch (Exception e) {
		}
		
		return defaultValue;
		
	}	
	
}
