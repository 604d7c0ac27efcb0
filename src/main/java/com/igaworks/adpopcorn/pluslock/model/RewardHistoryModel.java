/*
 * Reward point total and unit, both kept as the strings ResponseParser reads.
 */
package com.igaworks.adpopcorn.pluslock.model;

public class RewardHistoryModel {

	private String point;
	private String unit;

	public RewardHistoryModel(String point, String unit) {
		this.point = point;
		this.unit = unit;
	}

	public String getPoint() {
		return point;
	}

	public String getUnit() {
		return unit;
	}
}
