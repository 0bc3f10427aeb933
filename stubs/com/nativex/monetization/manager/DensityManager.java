// Stand-in for NativeX's DensityManager: converts dp to pixels with the display density.
package com.nativex.monetization.manager;

import android.content.Context;

public class DensityManager {
	public static int getDIP(Context context, float dp) {
		android.util.Log.d("Stub", "DensityManager.getDIP " + dp);
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
