// Stand-in for the HockeyApp SDK's CrashManager: only its presence is checked (HockeyappPlugin's @Plugin ensureExist).
package net.hockeyapp.android;

public class CrashManager {
}
