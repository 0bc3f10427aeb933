/*
 * Callback that is handed a received Message that has no specific type.
 */
package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

public interface UntypedMessageCallback extends GalnofenCallback {
    void onUntypedMessageReceive(Message message);
}
