// Stand-in for the AdColony SDK's entry point: records the configuration and the V4VC listeners; nothing reaches the network.
package com.jirbo.adcolony;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
	static boolean configured;
	static final List<String> zones = new ArrayList<String>();
	static final List<AdColonyV4VCListener> v4vcListeners = new ArrayList<AdColonyV4VCListener>();

	public static boolean isConfigured() {
		Log.d("Stub", "AdColony.isConfigured " + configured);
		return configured;
	}

	public static void setDeviceID(String deviceId) {
		Log.d("Stub", "AdColony.setDeviceID " + deviceId);
	}

	public static void configure(Activity activity, String clientOptions, String... appIdAndZoneIds) {
		Log.d("Stub", "AdColony.configure " + clientOptions + " " + Arrays.toString(appIdAndZoneIds));
		zones.addAll(Arrays.asList(appIdAndZoneIds).subList(1, appIdAndZoneIds.length));
		configured = true;
	}

	public static boolean isTablet() {
		Log.d("Stub", "AdColony.isTablet");
		return Resources.getSystem().getConfiguration().smallestScreenWidthDp >= 600;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
		Log.d("Stub", "AdColony.addV4VCListener");
		v4vcListeners.add(listener);
	}

	public static void resume(Activity activity) {
		Log.d("Stub", "AdColony.resume " + activity.getClass().getSimpleName());
	}

	public static void pause() {
		Log.d("Stub", "AdColony.pause");
	}
}
