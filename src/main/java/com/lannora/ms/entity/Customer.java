/*
 * Holds the customer fields the server returns and has getters only. With no constructor or
 * setter, these fields must be filled by a reflective mapper such as JsonUtils.toJavaBean, which
 * matches them by field name.
 */
package com.lannora.ms.entity;

/**
 * Customer details of /cust/qryCustInfo.
 */
public class Customer {

	private String custName;
	private String custType;
	private String serviceNum;
	private String certType;
	private String address;
	private String contactTel;

	public String getCustName() {
		return custName;
	}

	public String getCustType() {
		return custType;
	}

	public String getServiceNum() {
		return serviceNum;
	}

	public String getCertType() {
		return certType;
	}

	public String getAddress() {
		return address;
	}

	public String getContactTel() {
		return contactTel;
	}
}
