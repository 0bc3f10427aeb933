// Stand-in for NativeX's MonetizationManager: offer dialogs that show and close at once, and the currency balances it holds.
package com.nativex.monetization;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;

import java.util.ArrayList;
import java.util.List;

public class MonetizationManager {
	private static final List<Balance> balances = new ArrayList<Balance>();
	private static OnSDKResult resultListener;

	public static void initialize(Context context, ApplicationInputs inputs) {
		Log.d("Stub", "MonetizationManager.initialize " + inputs);
	}

	public static void enableLogging(boolean enable) {
		Log.d("Stub", "MonetizationManager.enableLogging " + enable);
	}

	public static void setSDKResultListener(OnSDKResult listener) {
		Log.d("Stub", "MonetizationManager.setSDKResultListener");
		resultListener = listener;
	}

	// stand-in only: currency the user earned on the offerwall, handed over by the next redeemCurrency
	public static synchronized void addBalance(String amount) {
		Log.d("Stub", "MonetizationManager.addBalance " + amount);
		Balance balance = new Balance();
		balance.setAmount(amount);
		balances.add(balance);
	}

	/**
	 * This stub ignores activity and showDialog, showing no dialog, and posts the addBalance
	 * amounts, or an empty list, to onRedeem.
	 */
	public static synchronized void redeemCurrency(Activity activity, final CurrencyListenerV1 listener, boolean showDialog) {
		Log.d("Stub", "MonetizationManager.redeemCurrency " + balances.size() + " balance(s)");
		final List<Balance> redeemed = new ArrayList<Balance>(balances);
		balances.clear();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRedeem(redeemed);
			}
		});
	}

	/**
	 * No offer is shown here, unlike NativeX; the listener just gets ACTION_COMPLETE for this type
	 * on the main thread.
	 */
	public static void showFeaturedOfferDialog(Activity activity) {
		Log.d("Stub", "MonetizationManager.showFeaturedOfferDialog");
		closed(SDKResult.TYPE_FEATURED_ALERT);
	}

	public static void showWebOfferWall() {
		Log.d("Stub", "MonetizationManager.showWebOfferWall");
		closed(SDKResult.TYPE_WEB_OFFERWALL);
	}

	private static void closed(final int type) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (resultListener != null) {
					resultListener.onResult(SDKResult.ACTION_COMPLETE, type);
				}
			}
		});
	}

	public static void createSession() {
		Log.d("Stub", "MonetizationManager.createSession");
	}

	public static void endSession() {
		Log.d("Stub", "MonetizationManager.endSession");
	}

	public static void release() {
		Log.d("Stub", "MonetizationManager.release");
	}
}
