// Stand-in for Kochava's tracker (Feature): logs the sessions and events it is sent; nothing reaches the network.
package com.kochava.android.tracker;

import android.content.Context;
import android.util.Log;

public class Feature {
	private final String appId;

	public Feature(Context context, String appId) {
		this(context, appId, null);
	}

	public Feature(Context context, String appId, String currency) {
		this.appId = appId;
		Log.d("Stub", "Kochava Feature " + appId + " currency=" + currency);
	}

	public static void setErrorDebug(boolean debug) {
		Log.d("Stub", "Kochava Feature.setErrorDebug " + debug);
	}

	public void startSession() {
		Log.d("Stub", "Kochava Feature(" + appId + ").startSession");
	}

	public void endSession() {
		Log.d("Stub", "Kochava Feature(" + appId + ").endSession");
	}

	public void event(String name, String value) {
		Log.d("Stub", "Kochava Feature(" + appId + ").event " + name + "," + value);
	}
}
