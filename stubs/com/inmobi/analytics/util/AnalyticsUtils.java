// Stand-in for InMobi Analytics' device helpers: ANDROID_ID, app version and screen metrics from the platform.
package com.inmobi.analytics.util;

import android.content.Context;
import android.provider.Settings;

public class AnalyticsUtils {
    public static String getUDID(Context context) {
        android.util.Log.d("Stub", "AnalyticsUtils.getUDID");
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppVersion(Context context) {
        android.util.Log.d("Stub", "AnalyticsUtils.getAppVersion");
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return null;
        }
    }

    public static int getScreenWidth(Context context) {
        android.util.Log.d("Stub", "AnalyticsUtils.getScreenWidth");
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        android.util.Log.d("Stub", "AnalyticsUtils.getScreenHeight");
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static float getDeviceDensity(Context context) {
        android.util.Log.d("Stub", "AnalyticsUtils.getDeviceDensity");
        return context.getResources().getDisplayMetrics().density;
    }
}
