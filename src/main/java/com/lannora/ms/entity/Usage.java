/*
 * Groups three UsageInfo values for voice, SMS and data (flow), with a getter and setter for each.
 * Any of them can be null until its setter is called.
 */
package com.lannora.ms.entity;

/**
 * Voice, SMS and data amounts of a package.
 */
public class Usage {

	private UsageInfo voice;
	private UsageInfo sms;
	private UsageInfo flow;

	public UsageInfo getVoice() {
		return voice;
	}

	public void setVoice(UsageInfo voice) {
		this.voice = voice;
	}

	public UsageInfo getSms() {
		return sms;
	}

	public void setSms(UsageInfo sms) {
		this.sms = sms;
	}

	public UsageInfo getFlow() {
		return flow;
	}

	public void setFlow(UsageInfo flow) {
		this.flow = flow;
	}
}
