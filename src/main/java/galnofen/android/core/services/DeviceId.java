/*
 * Provides an identifier for this installation. The constructor reads a random UUID from
 * preferences, or creates and stores one, so the same value survives restarts as long as the
 * preferences are kept. getJson puts it together with the platform's ANDROID_ID, which is read
 * fresh on each call.
 */
package galnofen.android.core.services;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// Install id: a UUID made once and kept in SharedPreferences "galnofen.context".
public class DeviceId {
    private static final Logger log = new Logger(DeviceId.class);
    static final String PREFS = "galnofen.context";
    private static final String KEY_INSTALL_ID = "installId";

    private final Context context;
    private final String installId;

    public DeviceId(Context context) {
        this.context = context;
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The class-level lock stops two instances built at once from each generating and storing
        // a different UUID.
        synchronized (DeviceId.class) {
            String id = prefs.getString(KEY_INSTALL_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                // commit is synchronous, so the id is stored before the lock is released and any
                // later constructor reads the same value.
                prefs.edit().putString(KEY_INSTALL_ID, id).commit();
            }
            this.installId = id;
        }
    }

    public String getInstallId() {
        return installId;
    }

    public JSONObject getJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("installId", installId);
            String androidId = getAndroidId();
            // JSONObject.put with a Java null would remove the key, so JSONObject.NULL is used to
            // keep androidId present as an explicit null.
            json.put("androidId", androidId == null ? JSONObject.NULL : androidId);
        } catch (JSONException e) {
            log.d(e);
        }
        return json;
    }

    private String getAndroidId() {
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            log.d(e);
            return null;
        }
    }
}
