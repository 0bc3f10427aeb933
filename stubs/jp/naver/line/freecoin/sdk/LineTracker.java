// Stand-in for LINE free coin's tracker: logs the install event once per install; nothing reaches the network.
package jp.naver.line.freecoin.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class LineTracker {
	private static LineTracker instance;
	private final SharedPreferences preferences;

	private LineTracker(Context context) {
		preferences = context.getSharedPreferences("linefreecoin", Context.MODE_PRIVATE);
	}

	public static void showLog(boolean show) {
		Log.d("Stub", "LineTracker.showLog " + show);
	}

	public static synchronized void startTracker(Activity activity) {
		Log.d("Stub", "LineTracker.startTracker " + activity.getClass().getSimpleName());
		if (instance == null) {
			instance = new LineTracker(activity.getApplicationContext());
		}
	}

	public static LineTracker getInstance() {
		return instance;
	}

	public void sendInstallEvent() {
		if (preferences.getBoolean("installSent", false)) {
			Log.d("Stub", "LineTracker.sendInstallEvent (already sent)");
			return;
		}
		preferences.edit().putBoolean("installSent", true).commit();
		Log.d("Stub", "LineTracker.sendInstallEvent sent");
	}
}
