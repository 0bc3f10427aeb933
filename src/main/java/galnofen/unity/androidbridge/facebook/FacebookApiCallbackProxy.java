/*
 * Forwards the result of a Facebook API request to Unity. Each callback packs its arguments into a
 * payload map and passes it to UnityMessageFactory, together with this proxy's object group id,
 * its handler class, the callback name and the interface name. The resulting JSON is sent through
 * GalnofenBridge. The group id and handler class come from the constructor and are the only state
 * the two callbacks share.
 */
package galnofen.unity.androidbridge.facebook;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.facebook.FacebookApiCallback;
import galnofen.android.facebook.FacebookApiException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookApiCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookApiCallback {

    public FacebookApiCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onFacebookApiResponse(final Map<String, Object> graphObject, final JSONObject cargo) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookApiResponse", "FacebookApiCallback", new HashMap<String, Object>() {{
            // Wraps the graph map in a JSONObject so it goes out as nested JSON, while cargo is
            // passed back as received.
            put("graphObject", new JSONObject(graphObject));
            put("cargo", cargo);
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookApiFail(final FacebookApiException e, final JSONObject cargo) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookApiFail", "FacebookApiCallback", new HashMap<String, Object>() {{
            put("exception", toJson(e));
            put("cargo", cargo);
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    private static JSONObject toJson(FacebookApiException e) {
        JSONObject json = new JSONObject();
        try {
            // All five puts share one try block, so a JSONException stops at the failing field.
            // The fields written before it are still returned, and the error is only printed,
            // never rethrown.
            json.put("message", e.toString());
            json.put("requestStatusCode", e.getRequestStatusCode());
            json.put("errorMessage", e.getErrorMessage());
            json.put("errorType", e.getErrorType());
            json.put("errorCode", e.getErrorCode());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        return json;
    }
}
