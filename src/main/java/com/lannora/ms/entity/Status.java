package com.lannora.ms.entity;

/**
 * A server answer's status ("1" success, "2" refused) and message.
 */
public class Status {

	private String status;
	private String msg;

	public String getStatus() {
		return status;
	}

	public String getMsg() {
		return msg;
	}
}
