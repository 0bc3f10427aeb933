// Stand-in for Kochava's install referrer receiver: logs the referrer it gets.
package com.kochava.android.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralCapture extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Stub", "Kochava ReferralCapture.onReceive " + intent.getStringExtra("referrer"));
	}
}
