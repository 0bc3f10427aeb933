/*
 * Callback told when a new app session starts; it takes no arguments.
 */
package galnofen.android.appevent.impl;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppSessionCallback extends GalnofenCallback {
    void onNewSessionStart();
}
