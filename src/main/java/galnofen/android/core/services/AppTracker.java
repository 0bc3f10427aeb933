/*
 * Records the app's versionName history in SharedPreferences. It also exposes whether this run is
 * an upgrade and whether a new install has been acknowledged. The constructor reads the history
 * and compares its last entry with the running version. When they differ, it appends the running
 * version and fixes the upgrade flag for the life of the instance. A class-level lock serialises
 * this read-modify-write across instances in one process.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;

import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;

// Install/upgrade facts kept in SharedPreferences "galnofen.apptracker".
public class AppTracker {
    private static final Logger log = new Logger(AppTracker.class);
    static final String PREFS = "galnofen.apptracker";
    private static final String KEY_NEW_INSTALL_ACK = "newInstallAck";
    private static final String KEY_VERSIONS = "versions";

    private final SharedPreferences prefs;
    private final boolean appUpgrade;

    public AppTracker(Context context) {
        this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String current = currentVersionName(context);
        // Without the lock, two trackers built at the same moment could both see the old last
        // entry and each append the current version.
        synchronized (AppTracker.class) {
            JSONArray history = readHistory();
            // Example: history ["1.0"] with current "1.1" gives an upgrade of true and history
            // ["1.0","1.1"]. An empty history gives an upgrade of false but still records the
            // version.
            String last = history.length() > 0 ? history.optString(history.length() - 1, null) : null;
            this.appUpgrade = last != null && !last.equals(current);
            if (last == null || !last.equals(current)) {
                history.put(current);
                // commit writes synchronously, so the new history is stored before the lock is
                // released and the next constructor reads it.
                prefs.edit().putString(KEY_VERSIONS, history.toString()).commit();
            }
        }
    }

    public boolean isNewInstallAck() {
        return prefs.getBoolean(KEY_NEW_INSTALL_ACK, false);
    }

    public void setNewInstallAck(boolean ack) {
        prefs.edit().putBoolean(KEY_NEW_INSTALL_ACK, ack).commit();
    }

    // True when the version recorded last differs from the one running (decided at construction).
    public boolean isAppUpgrade() {
        return appUpgrade;
    }

    // Every versionName seen, oldest first, the current one last.
    public JSONArray getAppVersionHistory() {
        // Parsed from preferences on each call, so every caller gets a new array, and changes made
        // to it are not stored.
        return readHistory();
    }

    private JSONArray readHistory() {
        try {
            return new JSONArray(prefs.getString(KEY_VERSIONS, "[]"));
        } catch (JSONException e) {
            // Stored history that cannot be parsed is treated as empty. The next construction then
            // reports no upgrade and starts a new history.
            log.w(e);
            return new JSONArray();
        }
    }

    private static String currentVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            log.w(e);
            return "";
        }
    }
}
