/*
 * Callback interface whose single method receives each incoming push message.
 */
package galnofen.android.pushnotification;

import galnofen.android.core.callback.GalnofenCallback;

public interface PushMessageCallback extends GalnofenCallback {
    void onPushMessageReceive(PushMessage pushMessage);
}
