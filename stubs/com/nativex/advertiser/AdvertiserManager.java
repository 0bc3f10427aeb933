// Stand-in for NativeX's AdvertiserManager (app runs and actions for the advertiser): logs what it is sent; nothing reaches the network.
package com.nativex.advertiser;

import android.app.Activity;
import android.util.Log;

public class AdvertiserManager {
	public static void initialize(Activity activity, boolean debug) {
		Log.d("Stub", "AdvertiserManager.initialize debug=" + debug);
	}

	public static void appWasRun(int appId) {
		Log.d("Stub", "AdvertiserManager.appWasRun " + appId);
	}

	public static void actionTaken(int actionId) {
		Log.d("Stub", "AdvertiserManager.actionTaken " + actionId);
	}

	public static void release() {
		Log.d("Stub", "AdvertiserManager.release");
	}
}
