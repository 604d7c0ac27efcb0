/*
 * Callback that IgawPlusLock.getPlusLockSavedHistory hands on for reward-history results.
 */
package com.igaworks.adpopcorn.pluslock.net;

import com.igaworks.adpopcorn.pluslock.model.RewardHistoryModel;

public interface IPlusLockRewardHistoryCallback {

	void onResult(RewardHistoryModel rewardHistory);
}
