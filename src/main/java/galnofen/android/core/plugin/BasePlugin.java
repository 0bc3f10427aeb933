/*
 * Base class for plugins. It holds the context, the services and the environment variables
 * (envars) that the package-private setup hands it. It gives every activity lifecycle callback an
 * empty body, so subclasses override only what they need, and leaves init to them. setup must run
 * before anything that reaches the services.
 */
package galnofen.android.core.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import galnofen.android.core.GalnofenContext;
import galnofen.android.core.GalnofenServices;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;

import org.json.JSONObject;

public abstract class BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, GalnofenCallback {
    private GalnofenContext galnofenContext;
    private GalnofenServices galnofenServices;
    /**
     * Volatile so that a replacement made by setEnvars is seen by other threads. It is never null,
     * because setEnvars substitutes an empty object for null.
     */
    private volatile JSONObject envars = new JSONObject();

    /**
     * Package-private, so only code in this package can wire a plugin. The envars go through
     * setEnvars so that the null rule still applies.
     */
    void setup(GalnofenContext galnofenContext, GalnofenServices galnofenServices, JSONObject envars) {
        this.galnofenContext = galnofenContext;
        this.galnofenServices = galnofenServices;
        setEnvars(envars);
    }

    public abstract void init();

    public void setEnvars(JSONObject envars) {
        this.envars = envars == null ? new JSONObject() : envars;
    }

    public JSONObject getEnvars() {
        return envars;
    }

    public GalnofenContext getGalnofenContext() {
        return galnofenContext;
    }

    public GalnofenServices getGalnofenServices() {
        return galnofenServices;
    }

    public CallbackCenter getCallbackCenter() {
        // Dereferences the services, so it throws NullPointerException if setup has not run yet.
        return galnofenServices.getCallbackCenter();
    }

    public boolean isEnabled() {
        // Returns false before setup has supplied a context. After that it returns true unless the
        // envars turn the flag off. For example, {"enabled":false} disables the plugin, while {}
        // keeps the default of true.
        return galnofenContext != null && envars.optBoolean("enabled", true);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onStart(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    @Override
    public void onStop(Activity activity) {
    }

    @Override
    public void onDestroy(Activity activity) {
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
