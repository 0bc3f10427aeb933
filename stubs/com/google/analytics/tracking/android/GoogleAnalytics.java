// Stand-in for Google Analytics v2's GoogleAnalytics: hands out trackers that log what they are sent; nothing reaches the network.
package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class GoogleAnalytics {
	private static GoogleAnalytics instance;
	private final Map<String, Tracker> trackers = new HashMap<String, Tracker>();

	public static synchronized GoogleAnalytics getInstance(Context context) {
		Log.d("Stub", "GoogleAnalytics.getInstance");
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public synchronized Tracker getTracker(String trackingId) {
		Log.d("Stub", "GoogleAnalytics.getTracker " + trackingId);
		if (!trackers.containsKey(trackingId)) {
			trackers.put(trackingId, new Tracker(trackingId));
		}
		return trackers.get(trackingId);
	}

	public void setDebug(boolean debug) {
		Log.d("Stub", "GoogleAnalytics.setDebug " + debug);
	}

	/**
	 * Only logs here; Google Analytics would stop sending this app's hits.
	 */
	public void setAppOptOut(boolean optOut) {
		Log.d("Stub", "GoogleAnalytics.setAppOptOut " + optOut);
	}
}
