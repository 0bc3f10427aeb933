/*
 * Forwards text messages from Galnofen to Unity. Each received message is retained in
 * ObjectManager to get an id. The message is serialized with that id added, wrapped in a callback
 * message carrying this proxy's group id and handler class, and sent. Unity can then use the id,
 * for example with GalnofenBridge.TextMessage.getText.
 */
package galnofen.unity.androidbridge.core.message;

import java.util.HashMap;

import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TextMessageCallbackProxy extends BaseGalnofenCallbackProxy implements TextMessageCallback {
	public TextMessageCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onTextMessageReceive(final TextMessage textMessage) {
		// The message stays retained until Unity releases the id, and a message seen again reuses
		// its id.
		final String objectId = ObjectManager.getInstance().retainObject(textMessage);
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onTextMessageReceive", "TextMessageCallback", new HashMap<String, Object>() {
			{
				// If serialization throws, the map has no "textMessage" entry, yet the callback is
				// still sent to Unity.
				try {
					put("textMessage", MessageJsonHelper.toJson(textMessage).put("objectId", objectId));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		GalnofenBridge.sendMessageToUnity(msgJson);

	}
}
