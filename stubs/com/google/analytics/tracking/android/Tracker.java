// Stand-in for Google Analytics v2's Tracker: logs each hit it is sent (tag "Stub"); nothing reaches the network.
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	private void log(String call) {
		Log.d("Stub", "Tracker(" + trackingId + ")." + call);
	}

	public void setAppName(String appName) {
		log("setAppName " + appName);
	}

	public void setAppVersion(String appVersion) {
		log("setAppVersion " + appVersion);
	}

	/**
	 * The rate is only logged here; Google Analytics would send just that percentage of hits.
	 */
	public void setSampleRate(double sampleRate) {
		log("setSampleRate " + sampleRate);
	}

	public void setStartSession(boolean startSession) {
		log("setStartSession " + startSession);
	}

	public void sendEvent(String category, String action, String label, Long value) {
		log("sendEvent " + category + "," + action + "," + label + "," + value);
	}

	public void sendTiming(String category, long intervalMillis, String name, String label) {
		log("sendTiming " + category + "," + intervalMillis + "," + name + "," + label);
	}

	public void sendSocial(String network, String action, String target) {
		log("sendSocial " + network + "," + action + "," + target);
	}

	public void setCustomDimensionsAndMetrics(Map<Integer, String> dimensions, Map<Integer, Long> metrics) {
		log("setCustomDimensionsAndMetrics " + dimensions + " " + metrics);
	}

	public void sendView(String screenName) {
		log("sendView " + screenName);
	}

	public void sendTransaction(Transaction transaction) {
		log("sendTransaction " + transaction);
	}

	void sendException(Throwable t) {
		log("sendException " + t);
	}
}
