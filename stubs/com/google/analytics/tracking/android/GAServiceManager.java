// Stand-in for Google Analytics v2's GAServiceManager (hit dispatcher): logs its calls; nothing reaches the network.
package com.google.analytics.tracking.android;

import android.util.Log;

public class GAServiceManager {
	private static final GAServiceManager instance = new GAServiceManager();

	public static GAServiceManager getInstance() {
		Log.d("Stub", "GAServiceManager.getInstance");
		return instance;
	}

	public void setDispatchPeriod(int seconds) {
		Log.d("Stub", "GAServiceManager.setDispatchPeriod " + seconds);
	}

	public void dispatch() {
		Log.d("Stub", "GAServiceManager.dispatch");
	}
}
