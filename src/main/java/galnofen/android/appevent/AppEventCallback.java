/*
 * Receives each reported app event: its name, string arguments and the activity passed along with
 * it.
 */
package galnofen.android.appevent;

import android.app.Activity;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppEventCallback extends GalnofenCallback {
    void onEvent(String eventName, Map<String, String> args, Activity activity);
}
