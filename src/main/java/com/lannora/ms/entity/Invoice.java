/*
 * An immutable set of invoice details that the constructor fixes. It is Serializable, so it can be
 * written whole wherever a Serializable value is required. The fixed serialVersionUID keeps its
 * serialized form readable as long as the fields stay compatible.
 */
package com.lannora.ms.entity;

import java.io.Serializable;

/**
 * Invoice details entered by the user.
 */
public class Invoice implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String receiver;
	private String phone;
	private String postcode;
	private String address;

	public Invoice(String title, String receiver, String phone, String postcode, String address) {
		this.title = title;
		this.receiver = receiver;
		this.phone = phone;
		this.postcode = postcode;
		this.address = address;
	}

	public String getTitle() {
		return title;
	}

	public String getReceiver() {
		return receiver;
	}

	public String getPhone() {
		return phone;
	}

	public String getPostcode() {
		return postcode;
	}

	public String getAddress() {
		return address;
	}
}
