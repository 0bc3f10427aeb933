/*
 * The default envars for a system plugin are an empty JSONObject, newly built on every call, so a
 * caller may fill it in freely.
 */
package galnofen.android.core.plugin;

import galnofen.android.core.plugin.interfaces.SystemPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseSystemPlugin extends BasePlugin implements SystemPlugin {
    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject();
    }
}
