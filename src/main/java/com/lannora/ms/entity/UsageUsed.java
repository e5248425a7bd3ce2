/*
 * The same three-part grouping as Usage, but holding UsageInfoUsed values for voice, SMS and data
 * (flow). Each stays null until its setter is called.
 */
package com.lannora.ms.entity;

/**
 * Voice, SMS and data amounts of a package.
 */
public class UsageUsed {

	private UsageInfoUsed voice;
	private UsageInfoUsed sms;
	private UsageInfoUsed flow;

	public UsageInfoUsed getVoice() {
		return voice;
	}

	public void setVoice(UsageInfoUsed voice) {
		this.voice = voice;
	}

	public UsageInfoUsed getSms() {
		return sms;
	}

	public void setSms(UsageInfoUsed sms) {
		this.sms = sms;
	}

	public UsageInfoUsed getFlow() {
		return flow;
	}

	public void setFlow(UsageInfoUsed flow) {
		this.flow = flow;
	}
}
