package net.jalnedor.appdriver.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import net.jalnedor.appdriver.sdk.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

/**
 * AppDriver's tracking calls: each runs a TrackerThread, which sends the request and keeps it for a resend when it is not done.
 */
public final class AppDriverTracker {
	/** called through the Unity wrapper */
	private static boolean unityFlag = false;

	/** install tracking (mode 1) */
	public static void requestAppDriver(Context context, int siteId, String key) {
		// A caller that gives no mode gets install tracking only.
		requestAppDriver(context, siteId, key, 1);
	}

	public static void requestAppDriver(Context context, int siteId, String key, int mode) {
		requestAppDriver(context, siteId, key, mode, null);
	}

	/**
	 * @param mode flags: 1 = install tracking, 2 = GYRO install, 4 = session log
	 * @param identifier user id (null: a UUID kept on the device)
	 */
	public static void requestAppDriver(Context context, int siteId, String key, int mode, String identifier) {
		// The site id, key and user id are stored before the thread is created, and the thread is
		// created after them.
		AppDriverConfig.initialize(siteId, key, context);
		AppDriverConfig.setUserId(identifier);
		new TrackerThread(context, mainHandler(), mode, null).start();
	}

	public static void actionComplete(Context context, String cvName) {
		new TrackerThread(context, mainHandler(), cvName).start();
	}

	/**
	 * Unlike actionComplete, the child actions need no Context.
	 */
	public static void childActionComplete(String cvName) {
		new TrackerThread(mainHandler(), cvName, null).start();
	}

	public static void childActionComplete(String cvName, String key) {
		new TrackerThread(mainHandler(), cvName, key).start();
	}

	/** GYRO result (1.0.{appId}t) */
	public static void targetComplete(String cvName) {
		// 1 selects the result request and 2, below, the cancel request.
		new TrackerThread(1, cvName).start();
	}

	/** GYRO cancel (1.0.{appId}z) */
	public static void targetCancel(String cvName) {
		new TrackerThread(2, cvName).start();
	}

	public static void paymentComplete(String transactionId, String itemName, float price, int count, String currency) {
		// The constructor takes the values in a different order from this method: the transaction
		// id goes last.
		new TrackerThread(itemName, currency, price, count, transactionId).start();
	}

	/** the "refresh" parameter: period and URL */
	public static void setRefresh(int period, String url) {
		AppDriverConfig.setRefresh(period, url);
	}

	/** the sandbox server */
	public static void setTestMode(boolean testMode) {
		AppDriverConfig.setSandboxMode(testMode);
	}

	/** the development server */
	public static void setDevMode(boolean devMode) {
		AppDriverConfig.setDevelopmentMode(devMode);
	}

	/** verbose=1 on the tracking requests */
	public static void setVerboseMode(boolean verboseMode) {
		AppDriverConfig.setReportingEnabled(verboseMode);
	}

	public static void setUnityFlag(boolean flag) {
		unityFlag = flag;
	}

	private static Handler mainHandler() {
		// Each call gets its own Handler bound to the main looper, so these methods can be called
		// from any thread, even one without a looper.
		return new Handler(Looper.getMainLooper());
	}
}
