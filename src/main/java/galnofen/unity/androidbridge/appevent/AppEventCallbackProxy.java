/*
 * Forwards app-event callbacks to Unity. Each onEvent call packs the event name and its string
 * arguments into a callback message tagged with this proxy's object group and handler class, then
 * hands it to GalnofenBridge for delivery.
 */
package galnofen.unity.androidbridge.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class AppEventCallbackProxy extends BaseGalnofenCallbackProxy implements AppEventCallback {

	public AppEventCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onEvent(final String eventName, final Map<String, String> args, Activity activity) {
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onEvent", "AppEventCallback", new HashMap<String, Object>(){{
			put("eventName", eventName);
			// A null args map is sent as an empty object, so the Unity side always finds an object
			// under "args".
			put("args", args == null ? new JSONObject() : new JSONObject(args));
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);
	}

}
