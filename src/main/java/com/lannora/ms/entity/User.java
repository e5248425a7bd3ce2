package com.lannora.ms.entity;

/**
 * The logged-in user as the login answer names it.
 */
public class User {

	private String telPhone;

	public String getTelPhone() {
		return telPhone;
	}
}
