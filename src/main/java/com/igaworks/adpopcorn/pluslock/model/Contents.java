package com.igaworks.adpopcorn.pluslock.model;

/**
 * One lock-screen content: its type code (as LockerUILayout reads it), the link that the action
 * opens, the rewards for the action and for unlocking, and how long it is shown.
 */
public class Contents {

	/**
	 * PlusLockActivity treats 16 as a video content.
	 */
	private int type;
	private String title;
	private String linkUrl;
	/**
	 * Both rewards count in rewardUnit.
	 */
	private long actionReward;
	private long unlockReward;
	private String rewardUnit;
	/**
	 * Whether the reward was already given; setRewardText receives it.
	 */
	private boolean rewarded;
	private int displayTime;
	private AdInfo adInfo;

	/**
	 * ResponseParser fills every field with a default ("" or 0), so none of its strings are null;
	 * adInfo may be.
	 */
	public Contents(int type, String title, String linkUrl, long actionReward, long unlockReward, String rewardUnit, boolean rewarded, int displayTime, AdInfo adInfo) {
		this.type = type;
		this.title = title;
		this.linkUrl = linkUrl;
		this.actionReward = actionReward;
		this.unlockReward = unlockReward;
		this.rewardUnit = rewardUnit;
		this.rewarded = rewarded;
		this.displayTime = displayTime;
		this.adInfo = adInfo;
	}

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public long getActionReward() {
		return actionReward;
	}

	public long getUnlockReward() {
		return unlockReward;
	}

	public String getRewardUnit() {
		return rewardUnit;
	}

	public boolean isRewarded() {
		return rewarded;
	}

	/**
	 * In milliseconds; 0 when the content has no countdown.
	 */
	public int getDisplayTime() {
		return displayTime;
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public static class AdInfo {

		private String adKey;
		private int adType;

		public AdInfo(String adKey, int adType) {
			this.adKey = adKey;
			this.adType = adType;
		}

		public String getAdKey() {
			return adKey;
		}

		/**
		 * 1 is an app to download; any other value is a web page.
		 */
		public int getAdType() {
			return adType;
		}
	}
}
