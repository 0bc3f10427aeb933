// Stand-in for the HockeyApp SDK's Constants: where crash traces go, and the app and device facts a trace starts with.
package net.hockeyapp.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class Constants {
    public static String FILES_PATH;
    public static String APP_VERSION;
    public static String APP_PACKAGE;
    public static String ANDROID_VERSION;
    public static String PHONE_MODEL;
    public static String PHONE_MANUFACTURER;

    public static void loadFromContext(Context context) {
        Log.i("Stub", "Constants.loadFromContext");
        FILES_PATH = context.getFilesDir().getAbsolutePath();
        APP_PACKAGE = context.getPackageName();
        try {
            APP_VERSION = String.valueOf(context.getPackageManager().getPackageInfo(APP_PACKAGE, 0).versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            APP_VERSION = "0";
        }
        ANDROID_VERSION = Build.VERSION.RELEASE;
        PHONE_MODEL = Build.MODEL;
        PHONE_MANUFACTURER = Build.MANUFACTURER;
    }
}
