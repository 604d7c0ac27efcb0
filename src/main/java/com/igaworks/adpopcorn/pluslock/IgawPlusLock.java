/*
 * Public entry point that hands the reward-history request, its includeComplete flag and its
 * callback to the PlusLockCore instance for this context.
 */
package com.igaworks.adpopcorn.pluslock;

import android.content.Context;

import com.igaworks.adpopcorn.pluslock.core.PlusLockCore;
import com.igaworks.adpopcorn.pluslock.net.IPlusLockRewardHistoryCallback;

public class IgawPlusLock {

	public static void getPlusLockSavedHistory(Context context, boolean includeComplete, IPlusLockRewardHistoryCallback callback) {
		PlusLockCore.getInstance(context).loadRewardHistory(context, includeComplete, callback);
	}
}
