/*
 * Callback that is handed a received TextMessage.
 */
package galnofen.android.message;

import galnofen.android.core.callback.GalnofenCallback;

public interface TextMessageCallback extends GalnofenCallback {
    void onTextMessageReceive(TextMessage textMessage);
}
