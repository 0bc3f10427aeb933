// Stand-in for LINE free coin's install referrer receiver: logs the referrer it gets.
package jp.naver.line.freecoin.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class LineFreeCoinReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Stub", "LineFreeCoinReceiver.onReceive " + intent.getStringExtra("referrer"));
	}
}
