/*
 * Wraps the application context with the api key, a DeviceId and a private SharedPreferences file
 * named "galnofen.context", and answers device, network and install questions from them. The
 * constructor records an install timestamp only when none is stored, so later constructions keep
 * the first value. The authorized flag lives in the same preferences and so survives restarts.
 * getDeviceJson gathers build, locale, package, app version and install id into one JSON object.
 */
package galnofen.android.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

import galnofen.android.core.services.DeviceId;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenContext {
    private static final Logger log = new Logger(GalnofenContext.class);
    private static final String KEY_NEW_INSTALL_TS = "newInstallTs";
    private static final String KEY_AUTHORIZED = "authorized";

    private final Context context;
    private final String apiKey;
    private final DeviceId deviceId;
    private final SharedPreferences preferences;

    public GalnofenContext(Context context, String apiKey) {
        // Keeps the application context rather than the caller's, so holding it does not pin an
        // Activity for the life of this object.
        this.context = context.getApplicationContext();
        this.apiKey = apiKey;
        this.deviceId = new DeviceId(this.context);
        this.preferences = this.context.getSharedPreferences("galnofen.context", Context.MODE_PRIVATE);
        // Written only when the key is absent, so the timestamp keeps its first value; commit
        // writes synchronously before the constructor returns.
        if (!preferences.contains(KEY_NEW_INSTALL_TS)) {
            preferences.edit().putLong(KEY_NEW_INSTALL_TS, System.currentTimeMillis()).commit();
        }
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public String getPackageVersionName() {
        try {
            // Any lookup failure is logged as a warning and yields null; getDeviceJson then leaves
            // appVersion out, since JSONObject.put with a null value removes the key.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            log.w(e);
            return null;
        }
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isApplicationAuthorized() {
        return preferences.getBoolean(KEY_AUTHORIZED, false);
    }

    public void setApplicationAuthorized(boolean authorized) {
        // Skips the write when the stored value already matches; the read defaults to false, so
        // setting false on a fresh install writes nothing.
        if (authorized != isApplicationAuthorized()) {
            preferences.edit().putBoolean(KEY_AUTHORIZED, authorized).commit();
        }
    }

    public long getNewInstallTs() {
        // Returns 0 only when the key is absent; the constructor writes it when missing.
        return preferences.getLong(KEY_NEW_INSTALL_TS, 0);
    }

    public JSONObject getDeviceJson() {
        JSONObject device = new JSONObject();
        // A JSONException from any put is logged and the partly filled object is still returned.
        try {
            device.put("model", Build.MODEL);
            device.put("manufacturer", Build.MANUFACTURER);
            device.put("osVersion", Build.VERSION.RELEASE);
            device.put("locale", Locale.getDefault().toString());
            device.put("package", context.getPackageName());
            device.put("appVersion", getPackageVersionName());
            device.put("installId", deviceId.getInstallId());
        } catch (JSONException e) {
            log.e(e);
        }
        return device;
    }
}
