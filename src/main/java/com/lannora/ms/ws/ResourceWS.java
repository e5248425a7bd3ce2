/*
 * Turns server JSON responses into entity objects, mostly by handing a JSONObject and a target
 * class to JsonUtils.toJavaBean. Every method catches any exception, prints its stack trace and
 * returns null, so callers must treat null as a failed parse. The two usage methods build one
 * result from three nested objects, and the two list methods walk a named JSON array.
 */
package com.lannora.ms.ws;

import com.lannora.ms.entity.Customer;
import com.lannora.ms.entity.PrintTicket;
import com.lannora.ms.entity.Status;
import com.lannora.ms.entity.Usage;
import com.lannora.ms.entity.UsageInfo;
import com.lannora.ms.entity.UsageInfoUsed;
import com.lannora.ms.entity.UsageUsed;
import com.lannora.ms.entity.User;
import com.lannora.ms.entity.UserBalance;
import com.lannora.ms.entity.Version;
import com.lannora.ms.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceWS {

	/**
	 * StringToBean
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static Version StringToBean(String response, Class<Version> clazz) {
		JSONObject jsonObj;
		Version version = null;
		try {
			// The raw text is parsed here first, so malformed JSON also ends in a null result.
			jsonObj = new JSONObject(response);
			version = (Version) JsonUtils.toJavaBean(clazz, jsonObj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * getUserBean
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static User getUserBean(JSONObject response, Class<User> clazz) {
		User user = null;
		try {
			user = (User) JsonUtils.toJavaBean(clazz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return user;
	}

	/**
	 * getStatus
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static Status getStatus(JSONObject response, Class<Status> clazz) {
		Status status = null;
		try {
			status = (Status) JsonUtils.toJavaBean(clazz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * getCustomerBean
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static Customer getCustomerBean(JSONObject response,
			Class<Customer> clazz) {
		Customer customer = null;
		try {
			customer = (Customer) JsonUtils.toJavaBean(clazz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return customer;
	}

	public static List<String> getCustomerChildPhone(JSONObject response) {
		try {
			List<String> list = new ArrayList<String>();
			// A missing "allTelPhone" key throws and yields null, while an empty array yields an
			// empty list; getString returns each element as text even when it is a number.
			JSONArray array = response.getJSONArray("allTelPhone");
			for (int i = 0; i < array.length(); i++) {
				String childNum = array.getString(i);
				list.add(childNum);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * getUserPackage
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static Usage getUserPackage(JSONObject response, Class<Usage> clazz) {
		Usage usage = null;
		try {
			// All three of "voice", "sms" and "flow" must be present as objects; getJSONObject
			// throws on any missing one.
			JSONObject voice = response.getJSONObject("voice");
			JSONObject sms = response.getJSONObject("sms");
			JSONObject flow = response.getJSONObject("flow");
			UsageInfo voiceInfo = (UsageInfo) JsonUtils.toJavaBean(
					UsageInfo.class, voice);
			UsageInfo smsInfo = (UsageInfo) JsonUtils.toJavaBean(
					UsageInfo.class, sms);
			UsageInfo flowInfo = (UsageInfo) JsonUtils.toJavaBean(
					UsageInfo.class, flow);
			// The Usage is created only after all three parts have converted, so a failure returns
			// null rather than a partly filled object.
			usage = new Usage();
			usage.setVoice(voiceInfo);
			usage.setSms(smsInfo);
			usage.setFlow(flowInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usage;
	}

	/**
	 * getUserPackageUsed
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static UsageUsed getUserPackageUsed(JSONObject response,
			Class<UsageUsed> clazz) {
		UsageUsed usage = null;
		try {
			JSONObject voice = response.getJSONObject("voice");
			JSONObject sms = response.getJSONObject("sms");
			JSONObject flow = response.getJSONObject("flow");
			UsageInfoUsed voiceInfo = (UsageInfoUsed) JsonUtils.toJavaBean(
					UsageInfoUsed.class, voice);
			UsageInfoUsed smsInfo = (UsageInfoUsed) JsonUtils.toJavaBean(
					UsageInfoUsed.class, sms);
			UsageInfoUsed flowInfo = (UsageInfoUsed) JsonUtils.toJavaBean(
					UsageInfoUsed.class, flow);
			// As in getUserPackage, the result is assembled only after every part converts, so
			// callers never see a partial UsageUsed.
			usage = new UsageUsed();
			usage.setVoice(voiceInfo);
			usage.setSms(smsInfo);
			usage.setFlow(flowInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return usage;
	}

	/**
	 * getUserBalanceBean
	 * 
	 * @param response
	 * @param clazz
	 * @return
	 */
	public static UserBalance getUserBalanceBean(JSONObject response,
			Class<UserBalance> clazz) {
		UserBalance userBalance = null;
		try {
			userBalance = (UserBalance) JsonUtils.toJavaBean(clazz, response);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userBalance;
	}
	
	/**
	 * getPrintMonth
	 * @param response
	 * @return
	 */
	public static List<PrintTicket> getPrintMonth(JSONObject response) {
		try {
			List<PrintTicket> list = new ArrayList<PrintTicket>();
			JSONArray array = response.getJSONArray("monthList");
			for (int i = 0; i < array.length(); i++) {
				// Each array element must be a JSON object; any other element makes the cast
				// throw, and the whole list is discarded in favour of null.
				PrintTicket ticket = (PrintTicket) JsonUtils.toJavaBean(PrintTicket.class, (JSONObject)array.get(i));
				list.add(ticket);
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
