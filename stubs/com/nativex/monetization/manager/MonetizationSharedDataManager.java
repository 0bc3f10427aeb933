// Stand-in for NativeX's MonetizationSharedDataManager: the application name shown in the offerwall's top bar.
package com.nativex.monetization.manager;

public class MonetizationSharedDataManager {
	private static String applicationName = "";

	public static String getApplicationName() {
		android.util.Log.d("Stub", "MonetizationSharedDataManager.getApplicationName " + applicationName);
		return applicationName;
	}

	public static void setApplicationName(String name) {
		android.util.Log.d("Stub", "MonetizationSharedDataManager.setApplicationName " + name);
		applicationName = name;
	}
}
