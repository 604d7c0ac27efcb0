/*
 * Callback with a single no-argument change notification, OnChanged.
 */
package com.igaworks.adpopcorn.pluslock.net;

public interface IPlusLockRewardInfoCallback {

	void OnChanged();
}
