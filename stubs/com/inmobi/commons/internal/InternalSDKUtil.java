// Stand-in for InMobi Commons' InternalSDKUtil: keeps the application context and reads the display rotation.
package com.inmobi.commons.internal;

import android.content.Context;
import android.view.Display;

public class InternalSDKUtil {
    private static Context context;

    public static void initialize(Context c) {
        android.util.Log.d("Stub", "InternalSDKUtil.initialize");
        context = c.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static int getDisplayRotation(Display display) {
        android.util.Log.d("Stub", "InternalSDKUtil.getDisplayRotation " + display.getRotation());
        return display.getRotation();
    }
}
