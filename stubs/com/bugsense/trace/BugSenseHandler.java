// Stand-in for the BugSense crash reporting SDK: logs each call, and each crash its handler catches before passing it on.
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

public class BugSenseHandler {
    public static boolean I_WANT_TO_DEBUG;

    /**
     * Unlike the BugSense SDK, which reports crashes to its service, this stub only logs a caught
     * crash and passes it to the default handler set before.
     */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("Stub", "BugSenseHandler.initAndStartSession " + apiKey);
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                Log.i("Stub", "BugSenseHandler crash " + ex);
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void sendDataOverWiFiOnly() {
        Log.i("Stub", "BugSenseHandler.sendDataOverWiFiOnly");
    }

    public static void setUserIdentifier(String userId) {
        Log.i("Stub", "BugSenseHandler.setUserIdentifier " + userId);
    }

    public static void setLogging(boolean enabled) {
        Log.i("Stub", "BugSenseHandler.setLogging " + enabled);
    }

    public static void setLogging(int logSize) {
        Log.i("Stub", "BugSenseHandler.setLogging " + logSize);
    }

    public static void setLogging(String filter) {
        Log.i("Stub", "BugSenseHandler.setLogging " + filter);
    }

    public static void setLogging(int logSize, String filter) {
        Log.i("Stub", "BugSenseHandler.setLogging " + logSize + " " + filter);
    }
}
