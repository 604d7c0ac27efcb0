/*
 * Holds the texts for the account and permission dialogs, the lock screen and its drawer in one
 * shared object. Every text field stays null until load or loadTexts fills it, so callers reach
 * the object through the static load(Context), which returns the shared instance already filled.
 * The fields are public and mutable, and the instance is shared, so a change made through one
 * reference shows through every other. Each load call writes the fixed texts again and overwrites
 * anything set in between.
 */
package com.igaworks.adpopcorn.pluslock.util;

import android.content.Context;

/**
 * The texts that the dialogs, the lock screen and its drawer show.
 */
public class PlusLockConfig {

	/**
	 * Created on the first getInstance call and then returned on every later call.
	 */
	private static PlusLockConfig instance;

	// Account and permission dialogs
	public String title;
	public String description;
	public String confirmText;
	public String cancelText;
	public String permissionConfirmText;
	public String permissionCancelText;

	// Lock screen
	public String unlockText;
	public String unlockHintText;
	public String defaultHintText;
	public String webHintText;
	public String downloadHintText;
	public String videoHintText;
	public String webActionText;
	public String downloadActionText;
	public String signActionText;
	public String videoActionText;

	// Drawer
	public String drawerPointTitle;
	public String drawerOfferwallText;

	/**
	 * The context is not read. Every call returns the same object, and only the first call creates
	 * it.
	 */
	public static PlusLockConfig getInstance(Context context) {
		if (instance == null) {
			instance = new PlusLockConfig();
		}
		return instance;
	}

	/**
	 * Refills the shared instance on each call, so a text set by hand before this call is
	 * replaced.
	 */
	public static PlusLockConfig load(Context context) {
		PlusLockConfig config = getInstance(context);
		config.load();
		return config;
	}

	/**
	 * Sets every text: the dialogs' and, through loadTexts, the lock screen's.
	 */
	public void load() {
		title = "Lock screen rewards";
		description = "Lock screen points are kept with your Google account: allow account access and choose an account to collect them.";
		confirmText = "Choose account";
		cancelText = "Cancel";
		permissionConfirmText = "Open settings";
		permissionCancelText = "Not now";
		loadTexts();
	}

	/**
	 * Sets only the lock-screen and drawer texts and leaves the dialog texts as they were. A
	 * caller that needs only these can skip the dialog fields.
	 */
	public void loadTexts() {
		unlockText = "Unlock";
		unlockHintText = "Slide to unlock";
		defaultHintText = "Slide to see more";
		webHintText = "Slide to open the page";
		downloadHintText = "Slide to install the app";
		videoHintText = "Slide to watch the video";
		webActionText = "Open page";
		downloadActionText = "Install";
		signActionText = "Sign up";
		videoActionText = "Watch video";
		drawerPointTitle = "My points";
		drawerOfferwallText = "Earn more points";
	}
}
