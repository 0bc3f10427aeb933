// Stand-in for InMobi Commons' logger: writes to android.util.Log under the tag "Stub".
package com.inmobi.commons.internal;

public class Log {
    public static void debug(String tag, String message) {
        android.util.Log.d("Stub", "inmobi Log.debug " + tag + " " + message);
    }
}
