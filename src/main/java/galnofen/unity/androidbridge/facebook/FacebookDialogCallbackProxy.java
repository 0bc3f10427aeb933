/*
 * Relays the outcome of a Facebook dialog to Unity as one JSON message per callback, built by
 * UnityMessageFactory and sent through GalnofenBridge. Each message is tagged with the callback
 * name and the FacebookDialogCallback interface name. A response carries the dialog's result
 * Bundle converted to JSON, a failure carries the exception as text, and a cancel carries only the
 * cargo, which every callback passes back as received.
 */
package galnofen.unity.androidbridge.facebook;

import android.os.Bundle;

import java.util.HashMap;

import galnofen.android.facebook.FacebookDialogCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDialogCallbackProxy extends BaseGalnofenCallbackProxy implements FacebookDialogCallback {

    public FacebookDialogCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onFacebookDialogResponse(final Bundle value, final JSONObject cargo) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogResponse", "FacebookDialogCallback", new HashMap<String, Object>() {{
            put("value", toJson(value));
            put("cargo", cargo);
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookDialogFail(final Exception e, final JSONObject cargo) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogFail", "FacebookDialogCallback", new HashMap<String, Object>() {{
            // Sends Throwable.toString, which is the exception class name followed by its message,
            // as a plain string rather than a structured object.
            put("exception", e.toString());
            put("cargo", cargo);
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    @Override
    public void onFacebookDialogCancel(final JSONObject cargo) {
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onFacebookDialogCancel", "FacebookDialogCallback", new HashMap<String, Object>() {{
            put("cargo", cargo);
        }});
        GalnofenBridge.sendMessageToUnity(msgJson);
    }

    private static JSONObject toJson(Bundle bundle) {
        JSONObject json = new JSONObject();

        // Copies every key of the bundle. Each put has its own try block, so a value that
        // JSONObject rejects is printed and skipped while the remaining keys are still copied.
        for (String key : bundle.keySet()) {
            try {
                json.put(key, bundle.get(key));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return json;
    }
}
