// Stand-in for NativeX's install referrer receiver: logs the referrer it gets.
package com.nativex.advertiser;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class ReferralReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Stub", "nativex ReferralReceiver.onReceive " + intent.getStringExtra("referrer"));
	}
}
