package com.lannora.ms.entity;

/**
 * One amount of a package and its unit.
 */
public class UsageInfoUsed {

	private String usedAmount;
	private String unitName;

	public String getUsedAmount() {
		return usedAmount;
	}

	public String getUnitName() {
		return unitName;
	}
}
