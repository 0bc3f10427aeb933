// Stand-in for Google Analytics v2's install referrer (campaign) receiver: logs the referrer it gets.
package com.google.analytics.tracking.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Stub", "CampaignTrackingReceiver.onReceive " + intent.getStringExtra("referrer"));
	}
}
