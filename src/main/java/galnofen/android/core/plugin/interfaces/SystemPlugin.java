/*
 * Contract for plugins that supply their default envars as a JSONObject and may throw
 * JSONException while building them.
 */
package galnofen.android.core.plugin.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

public interface SystemPlugin {
    JSONObject getDefaultEnvars() throws JSONException;
}
