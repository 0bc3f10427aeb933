// Stand-in for the HockeyApp SDK's CrashManagerListener: the crash manager's options, both off unless overridden.
package net.hockeyapp.android;

public abstract class CrashManagerListener {
    public boolean ignoreDefaultHandler() {
        return false;
    }

    public boolean shouldAutoUploadCrashes() {
        return false;
    }
}
