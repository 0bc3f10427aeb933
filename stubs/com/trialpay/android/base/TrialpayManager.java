// Stand-in for Trialpay's manager: an offerwall that opens and, right after, closes, telling the event listener.
package com.trialpay.android.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class TrialpayManager {
	private static TrialpayManager instance;
	private final Map<String, String> vics = new HashMap<String, String>();
	private EventListener listener;

	public interface EventListener {
		void onEvent(String eventMessage);
	}

	public static synchronized TrialpayManager getInstance(Activity activity) {
		if (instance == null) {
			instance = new TrialpayManager();
		}
		return instance;
	}

	public void setSid(String sid) {
		Log.d("Stub", "TrialpayManager.setSid " + sid);
	}

	public void registerVic(String touchpoint, String integrationCode) {
		Log.d("Stub", "TrialpayManager.registerVic " + touchpoint + "," + integrationCode);
		vics.put(touchpoint, integrationCode);
	}

	public void setOnEventListener(EventListener listener) {
		Log.d("Stub", "TrialpayManager.setOnEventListener");
		this.listener = listener;
	}

	public void openOfferwall(String touchpoint) {
		Log.d("Stub", "TrialpayManager.openOfferwall " + touchpoint + " " + vics.get(touchpoint));
		if (!vics.containsKey(touchpoint)) {
			return;
		}
		// No offerwall screen is shown. Open and close are reported back to back on the main
		// looper, with no user between them, whereas Trialpay's offerwall stays up until the user
		// closes it.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				listener.onEvent("offerwall_open");
				handler.post(new Runnable() {
					public void run() {
						listener.onEvent("offerwall_close");
					}
				});
			}
		});
	}
}
