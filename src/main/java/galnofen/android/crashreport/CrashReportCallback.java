package galnofen.android.crashreport;

import galnofen.android.core.callback.GalnofenCallback;

public interface CrashReportCallback extends GalnofenCallback {
    /**
     * The app crashed the last time it ran.
     */
    void onPreviousCrashDetect();
}
