package com.lannora.ms.entity;

/**
 * A month that can be invoiced: its key (yyyyMM) and its label.
 */
public class PrintTicket {

	private String yyyyMM;
	private String formatStr;

	public String getYyyyMM() {
		return yyyyMM;
	}

	public String getFormatStr() {
		return formatStr;
	}
}
