/*
 * Tells Unity about changes in the Facebook session. Login, logout, cancelled login and failure
 * each produce one callback message, tagged with the callback name and FacebookSessionCallback,
 * built by UnityMessageFactory and sent through GalnofenBridge. Only a failure carries data; the
 * other three send an empty payload map.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;

import galnofen.android.facebook.FacebookSessionCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class FacebookSessionCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookSessionCallback {

    public FacebookSessionCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onFacebookLogin() {
        // The payload is an empty map rather than null; the callback name alone tells Unity which
        // session event happened.
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookLogin", "FacebookSessionCallback", new HashMap<String, Object>());
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookLogout() {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookLogout", "FacebookSessionCallback", new HashMap<String, Object>());
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookCancelLogin() {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookCancelLogin", "FacebookSessionCallback", new HashMap<String, Object>());
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookSessionFail(final Exception e) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookSessionFail", "FacebookSessionCallback", new HashMap<String, Object>(){{
            // Unlike the dialog proxy, this sends only getMessage, without the exception class
            // name, and the value is null for an exception created without a message.
            put("exception", e.getMessage());
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }
}
