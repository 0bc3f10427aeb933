/*
 * Static entry points for Unity callers that forward each call to AppDriverTracker. The
 * childActionComplete and requestAppDriver overloads first mark the tracker as used from Unity,
 * then delegate with the same arguments. actionComplete does not go through AppDriverTracker; it
 * starts a TrackerThread on its own. The other methods pass their arguments straight through.
 */
package net.jalnedor.appdriver.sdk.unity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.AppDriverTracker;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

public final class AppDriverTrackerforUnity {

	public static void actionComplete(final Context context,
			final String cvname) {

		// Binding the handler to the main looper lets this run from a Unity thread that has no
		// looper of its own, where a plain new Handler() would throw.
		Handler handler = new Handler(Looper.getMainLooper());
		new TrackerThread(context, handler, cvname).start();

	}

	public static void childActionComplete(final String cvname) {
		// The flag is set before delegating so the tracker call already sees it.
		AppDriverTracker.setUnityFlag(true);
		AppDriverTracker.childActionComplete(cvname);
	}

	public static void childActionComplete(final String cvname, final String key) {
		AppDriverTracker.setUnityFlag(true);
		AppDriverTracker.childActionComplete(cvname, key);
	}

	/**
	 * Unlike the child and request calls, this does not set the Unity flag.
	 */
	public static void paymentComplete(final String transactionId,
			final String itemName, final float price, final int count,
			final String currency) {
		AppDriverTracker.paymentComplete(transactionId, itemName, price, count,
				currency);
	}

	public static void requestAppDriver(final Context context, final int appID,
			final String appSec) {
		AppDriverTracker.setUnityFlag(true);
		AppDriverTracker.requestAppDriver(context, appID, appSec);
	}

	public static void requestAppDriver(final Context context, final int appId,
			final String appSec, final int mode) {
		AppDriverTracker.setUnityFlag(true);
		AppDriverTracker.requestAppDriver(context, appId, appSec, mode);
	}

	public static void requestAppDriver(final Context context, final int appID,
			final String appSec, final int mode, final String identifier) {
		AppDriverTracker.setUnityFlag(true);
		AppDriverTracker.requestAppDriver(context, appID, appSec, mode, identifier);
	}

	/**
	 * The mode and refresh setters forward unchanged, without touching the Unity flag.
	 */
	public static void setDevMode(final boolean dev_Mode) {
		AppDriverTracker.setDevMode(dev_Mode);
	}

	public static void setRefresh(final int period, final String url) {
		AppDriverTracker.setRefresh(period, url);
	}

	public static void setTestMode(final boolean test_Mode) {
		AppDriverTracker.setTestMode(test_Mode);
	}

	public static void setVerboseMode(final boolean verbose_Mode) {
		AppDriverTracker.setVerboseMode(verbose_Mode);
	}

	public static void targetCancel(final String cvname) {
		AppDriverTracker.targetCancel(cvname);
	}

	public static void targetComplete(final String cvname) {
		AppDriverTracker.targetComplete(cvname);
	}
}
