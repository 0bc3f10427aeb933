package galnofen.android.core.plugin.callbacks;

import galnofen.android.core.callback.GalnofenCallback;

// Told after a callback is added to or removed from the CallbackCenter.
public interface CallbackChangeCallback extends GalnofenCallback {
    /**
     * Called outside the CallbackCenter lock, once per change even across channels.
     */
    void onCallbackAdd(GalnofenCallback callback);

    void onCallbackRemove(GalnofenCallback callback);
}
