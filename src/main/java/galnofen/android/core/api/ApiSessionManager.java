/*
 * Caches one server session object in memory and in private shared preferences. It loads the
 * stored JSON at construction and rewrites the stored copy only when a different session arrives.
 */
package galnofen.android.core.api;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last session the server sent in a response header.
 */
public class ApiSessionManager {
    private static final String KEY_SESSION = "session";
    private final SharedPreferences preferences;
    /**
     * Volatile so getApiSession, which takes no lock, sees the replacement that setSession
     * installs.
     */
    private volatile ApiSession apiSession;

    public ApiSessionManager(Context context) {
        this.preferences = context.getSharedPreferences("galnofen.session", Context.MODE_PRIVATE);
        JSONObject session = null;
        try {
            session = new JSONObject(preferences.getString(KEY_SESSION, "{}"));
        } catch (JSONException e) {
            // a broken cache starts a new session
        }
        this.apiSession = new ApiSession(session);
    }

    public ApiSession getApiSession() {
        return apiSession;
    }

    public synchronized void setSession(JSONObject session) {
        // Compares the JSON text, so an identical session skips both the new object and the disk
        // write.
        if (session.toString().equals(apiSession.getSession().toString())) {
            return;
        }
        apiSession = new ApiSession(session);
        preferences.edit().putString(KEY_SESSION, apiSession.getSession().toString()).commit();
    }
}
