package com.igaworks.adpopcorn.pluslock.core;

/**
 * One place for action strings that the sender and the receiver must both match.
 */
public class PlusLockActions {

	/**
	 * Sent by PlusLockCore.sendLockScreenBroadcast; IgawPlusLockService shows the lock screen on it.
	 */
	public static final String LOCK_SCREEN_ACTION = "com.igaworks.adpopcorn.pluslock.LOCK_SCREEN";
}
