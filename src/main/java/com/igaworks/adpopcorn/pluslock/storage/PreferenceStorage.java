/*
 * Static helpers that read and write booleans, longs and strings in one private SharedPreferences
 * file. Each put commits synchronously, so the value is on disk when the call returns and the
 * calling thread waits for the write. Each get returns the default when the key is missing.
 */
package com.igaworks.adpopcorn.pluslock.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The lock screen's own preference file, apart from the legacy "com.igaworks.adpopcorn.pluslock"
 * file that PlusLockCore.migrateLegacyData copies from.
 */
public class PreferenceStorage {

	public static final String PREFERENCE_NAME = "com.igaworks.adpopcorn.pluslock.storage";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Reading a key with a type other than the one it was stored with makes SharedPreferences
	 * throw ClassCastException.
	 */
	public static boolean get(Context context, String key, boolean defaultValue) {
		return getPreferences(context).getBoolean(key, defaultValue);
	}

	public static long get(Context context, String key, long defaultValue) {
		return getPreferences(context).getLong(key, defaultValue);
	}

	public static String get(Context context, String key, String defaultValue) {
		return getPreferences(context).getString(key, defaultValue);
	}

	public static void put(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}

	public static void put(Context context, String key, long value) {
		getPreferences(context).edit().putLong(key, value).commit();
	}

	public static void put(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).commit();
	}
}
