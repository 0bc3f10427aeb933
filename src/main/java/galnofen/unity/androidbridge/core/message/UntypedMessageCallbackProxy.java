/*
 * Forwards untyped messages from Galnofen to Unity in the same way. Each message is retained in
 * ObjectManager to obtain an id, and then converted to JSON with that id as "objectId". It is then
 * wrapped in an "onUntypedMessageReceive" callback addressed to this proxy's group and handler,
 * and sent through GalnofenBridge.
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.Message;
import galnofen.android.message.UntypedMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class UntypedMessageCallbackProxy extends BaseGalnofenCallbackProxy implements UntypedMessageCallback {
	public UntypedMessageCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onUntypedMessageReceive(final Message message) {
		// The id stays valid until released through ObjectManager. An equal message already held
		// returns its earlier id.
		final String objectId = ObjectManager.getInstance().retainObject(message);
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onUntypedMessageReceive", "UntypedMessageCallback", new HashMap<String, Object>() {
			{
				// A JSONException leaves "message" out of params, but the callback is still
				// delivered.
				try {
					put("message", MessageJsonHelper.toJson(message).put("objectId", objectId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		GalnofenBridge.sendMessageToUnity(msgJson);

	}
}
