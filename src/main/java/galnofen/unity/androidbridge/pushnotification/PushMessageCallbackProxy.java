/*
 * Relays each received push message to Unity as a callback message, addressed by the object group
 * id and handler class held in the base class.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;
import galnofen.unity.androidbridge.core.message.MessageJsonHelper;

import org.json.JSONObject;

public class PushMessageCallbackProxy extends BaseGalnofenCallbackProxy implements PushMessageCallback {

    public PushMessageCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onPushMessageReceive(final PushMessage pushMessage) {

        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onPushMessageReceive",
                "PushMessageCallback",
                new HashMap<String, Object>(){{
                    // MessageJsonHelper converts the push message before it goes into the map, so
                    // the pushMessage key holds the message's JSON form rather than the Java
                    // object.
                    put("pushMessage", MessageJsonHelper.toJson(pushMessage));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson);
    }
}
