package com.ralvodor.analytics;

/**
 * One ad event to report: which ad, where it showed, what happened (action "0" shown, "1"
 * clicked), its status and when it started and ended. The setters chain.
 */
public class AdEventBean {
	public long startTime;
	public long endTime;
	public String adId;
	public String position;
	public String action;
	public String status;

	public static AdEventBean create() {
		return new AdEventBean();
	}

	public AdEventBean setTime(long startTime, long endTime) {
		this.startTime = startTime;
		this.endTime = endTime;
		return this;
	}

	public AdEventBean setAdId(String adId) {
		this.adId = adId;
		return this;
	}

	public AdEventBean setPosition(String position) {
		this.position = position;
		return this;
	}

	public AdEventBean setAction(String action) {
		this.action = action;
		return this;
	}

	public AdEventBean setStatus(String status) {
		this.status = status;
		return this;
	}
}
