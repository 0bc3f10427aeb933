/*
 * A preloaded plugin for tests that appends an entry to calls for each hook it receives (init,
 * install, activity start) and gives default envars of color "red" and size 1.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;

import org.json.JSONException;
import org.json.JSONObject;

// A plugin of the tests: records what the plugin manager and the lifecycle hand it.
@Plugin(preload = true, version = "1.0")
public class SamplePlugin extends BaseSystemPlugin implements InstallReferralPlugin {
    /**
     * Entries in call order, such as "init" or "install abc"; a missing referrer extra is recorded
     * as "install null".
     */
    public final List<String> calls = new ArrayList<String>();

    @Override
    public void init() {
        calls.add("init");
    }

    @Override
    public JSONObject getDefaultEnvars() throws JSONException {
        return new JSONObject().put("color", "red").put("size", 1);
    }

    @Override
    public void onInstall(Context context, Intent intent) {
        calls.add("install " + intent.getStringExtra("referrer"));
    }

    @Override
    public void onStart(Activity activity) {
        calls.add("start");
    }
}
