/*
 * Forwards Google push registration outcomes to Unity. Each of the three callbacks builds a JSON
 * callback message with UnityMessageFactory and passes it to GalnofenBridge. The message carries
 * the object group id and handler class held by the base class, the callback's method name and the
 * interface name. The proxy keeps no state beyond what its constructor passes up.
 */
package galnofen.unity.androidbridge.pushnotification;

import java.util.HashMap;

import galnofen.android.pushnotification.google.GooglePushNotificationCallback;
import galnofen.android.pushnotification.google.GooglePushRegistrationException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class GooglePushNotificationCallbackProxy extends BaseGalnofenCallbackProxy implements GooglePushNotificationCallback {

    public GooglePushNotificationCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    /**
     * The parameter is final because the double-brace HashMap below is an anonymous subclass that
     * captures it. The map holds a single entry, keyed registrationId.
     */
    @Override
    public void onGooglePushRegister(final String registrationId) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onGooglePushRegister",
                "GooglePushNotificationCallback",
                new HashMap<String, Object>(){{
                    put("registrationId", registrationId);
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onGooglePushUnregister(final String registrationId) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onGooglePushUnregister",
                "GooglePushNotificationCallback",
                new HashMap<String, Object>(){{
                    put("registrationId", registrationId);
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    /**
     * Only the exception's message text is sent, under the exception key, so the exception's type
     * and stack trace do not reach Unity.
     */
    @Override
    public void onGooglePushRegistrationFail(final GooglePushRegistrationException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onGooglePushRegistrationFail",
                "GooglePushNotificationCallback",
                new HashMap<String, Object>(){{
                    put("exception", e.getMessage());
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson);
    }

}
