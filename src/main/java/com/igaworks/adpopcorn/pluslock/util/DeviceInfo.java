/*
 * load hands out one shared instance, created on the first call. The instance keeps no state, so
 * every getter takes a context and reads fresh data on each call. Failed lookups, from missing
 * meta-data to refused account access, give an empty string, and hasOneStore gives false.
 */
package com.igaworks.adpopcorn.pluslock.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;

/**
 * What the server is told of this install: the media key from the manifest's
 * "pluslock_media_key" meta-data, the ad id and user number that the app stored through
 * PlusLockCore.saveStringData ("pluslock_adid", "pluslock_usn"), and the device's accounts.
 */
public class DeviceInfo {

	public static final String MEDIA_KEY = "pluslock_media_key";
	/**
	 * A package name that hasOneStore looks for and that getOneStoreAccount uses as an account
	 * type.
	 */
	public static final String ONE_STORE_PACKAGE = "com.skt.skaf.A000Z00040";

	private static DeviceInfo instance;

	public DeviceInfo(Context context) {
	}

	public static DeviceInfo load(Context context) {
		if (instance == null) {
			instance = new DeviceInfo(context);
		}
		return instance;
	}

	public String getMediaKey(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// Without a meta-data bundle this throws and gives ""; with a bundle but no key,
			// getString returns the "" default.
			return info.metaData.getString(MEDIA_KEY, "");
		}
		catch (Exception e) {
			return "";
		}
	}

	public String getGoogleAdId(Context context) {
		// Empty until the app has stored an ad id under this key.
		return PlusLockCore.getInstance(context).loadStringData(context, "pluslock_adid", "");
	}

	public String getUsn(Context context) {
		return PlusLockCore.getInstance(context).loadStringData(context, "pluslock_usn", "");
	}

	public String getAccount(Context context) {
		return firstAccount(context, "com.google");
	}

	public boolean hasOneStore(Context context) {
		try {
			// getPackageInfo throws when the package is not installed, which gives false.
			context.getPackageManager().getPackageInfo(ONE_STORE_PACKAGE, 0);
			return true;
		}
		catch (Exception e) {
			return false;
		}
	}

	public String getOneStoreAccount(Context context) {
		return firstAccount(context, ONE_STORE_PACKAGE);
	}

	private String firstAccount(Context context, String type) {
		try {
			Account[] accounts = AccountManager.get(context).getAccountsByType(type);
			// Only the first account of the type is returned, in the order AccountManager gives
			// them; no accounts, or access being refused, gives "".
			return accounts.length > 0 ? accounts[0].name : "";
		}
		catch (Exception e) {
			return "";
		}
	}
}
