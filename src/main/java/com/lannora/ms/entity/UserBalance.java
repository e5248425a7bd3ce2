/*
 * Holds three balance amounts as strings and has getters only. The fields are therefore filled by
 * mapping, with each field name matching its key.
 */
package com.lannora.ms.entity;

/**
 * Balances of /account/qryBalance.
 */
public class UserBalance {

	private String availableBalance;
	private String frozenBlance;
	private String realCharge;

	public String getAvailableBalance() {
		return availableBalance;
	}

	public String getFrozenBlance() {
		return frozenBlance;
	}

	public String getRealCharge() {
		return realCharge;
	}
}
