/*
 * Wraps the session JSON sent in request headers; a null session becomes an empty object.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiSession {
    private final JSONObject session;

    public ApiSession(JSONObject session) {
        this.session = session == null ? new JSONObject() : session;
    }

    public JSONObject getSession() {
        return session;
    }
}
