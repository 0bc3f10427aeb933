// Stand-in for AdColony's video ad: ready once its zone is configured; a shown video plays to the end at once.
package com.jirbo.adcolony;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdColonyVideoAd {
	private static boolean ready = true;
	private final String zoneId;

	public AdColonyVideoAd(String zoneId) {
		this.zoneId = zoneId;
	}

	// stand-in only: whether configured zones have a video to play (default true)
	public static void setReady(boolean ready) {
		AdColonyVideoAd.ready = ready;
	}

	public boolean isReady() {
		return ready && AdColony.configured && AdColony.zones.contains(zoneId);
	}

	/**
	 * Always 10 "coins" whatever the zone, unlike AdColony's per-zone reward.
	 */
	public void showV4VC(final AdColonyVideoListener listener) {
		Log.d("Stub", "AdColonyVideoAd.showV4VC " + zoneId + " ready=" + isReady());
		if (!isReady()) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onAdColonyVideoStarted();
				listener.onAdColonyVideoFinished();
				for (AdColonyV4VCListener v4vc : AdColony.v4vcListeners) {
					v4vc.onV4VCResult(true, "coins", 10);
				}
			}
		});
	}
}
