/*
 * Every lifecycle method funnels into dispatch with an event name. dispatch records the activity
 * as current and forwards the call to each plugin the PluginManager returns for
 * ActivityLifecycleCallback. setPluginManager must be called before the first event, because
 * dispatch uses the manager without a null check.
 */
package galnofen.android.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.ref.WeakReference;

import galnofen.android.core.plugin.PluginManager;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.util.Logger;

/**
 * Keeps the current Activity and hands its lifecycle to every loaded plugin.
 */
public class ActivityLifecycleHandler implements ActivityLifecycleCallback {
    private static final Logger log = new Logger(ActivityLifecycleHandler.class);
    /**
     * The activity is held weakly so this handler does not keep it alive. getCurrentActivity
     * returns null before the first event or once the activity has been collected.
     */
    private WeakReference<Activity> currentActivity = new WeakReference<Activity>(null);
    private PluginManager pluginManager;

    public void setPluginManager(PluginManager pluginManager) {
        this.pluginManager = pluginManager;
    }

    public Activity getCurrentActivity() {
        return currentActivity.get();
    }

    private void dispatch(Activity activity, String event, Object... args) {
        // This is set on every event, destroy included, so a destroyed activity stays current
        // until the next event or until it is collected.
        currentActivity = new WeakReference<Activity>(activity);
        // Plugins are fetched from the manager on each event, so plugins loaded later also receive
        // the events that follow.
        for (ActivityLifecycleCallback callback : pluginManager.getPlugins(ActivityLifecycleCallback.class)) {
            try {
                if ("create".equals(event)) {
                    callback.onCreate(activity, (Bundle) args[0]);
                } else if ("start".equals(event)) {
                    callback.onStart(activity);
                } else if ("resume".equals(event)) {
                    callback.onResume(activity);
                } else if ("pause".equals(event)) {
                    callback.onPause(activity);
                } else if ("stop".equals(event)) {
                    callback.onStop(activity);
                } else if ("destroy".equals(event)) {
                    callback.onDestroy(activity);
                } else {
                    // Any name not matched above is treated as an activity result, with args
                    // holding the boxed requestCode and resultCode followed by data.
                    callback.onActivityResult(activity, (Integer) args[0], (Integer) args[1], (Intent) args[2]);
                }
            } catch (Throwable t) {
                // Catching Throwable per plugin means one failing plugin does not stop the others
                // from receiving the event.
                log.e(callback.getClass().getSimpleName() + " " + event + " failed", t);
            }
        }
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // The bundle, which may be null, travels in args[0].
        dispatch(activity, "create", savedInstanceState);
    }

    @Override
    public void onStart(Activity activity) {
        dispatch(activity, "start");
    }

    @Override
    public void onResume(Activity activity) {
        dispatch(activity, "resume");
    }

    @Override
    public void onPause(Activity activity) {
        dispatch(activity, "pause");
    }

    @Override
    public void onStop(Activity activity) {
        dispatch(activity, "stop");
    }

    @Override
    public void onDestroy(Activity activity) {
        dispatch(activity, "destroy");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The name "result" matches none of the earlier names, so it reaches the final branch in
        // dispatch.
        dispatch(activity, "result", requestCode, resultCode, data);
    }
}
