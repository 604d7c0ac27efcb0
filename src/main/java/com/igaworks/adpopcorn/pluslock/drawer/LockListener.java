package com.igaworks.adpopcorn.pluslock.drawer;

/**
 * What LockerUILayout reports to the lock-screen activity.
 */
public interface LockListener {

	void onDrawerOpened();

	void onDrawerClosed();

	/**
	 * Button footer only: a touch on the left (unlock) or the right (action) button.
	 */
	void onButtonTouch(boolean isLeft);

	/**
	 * PlusLockActivity finishes the lock screen on either selection.
	 */
	void onUnlockSelected();

	void onActionSelected();
}
