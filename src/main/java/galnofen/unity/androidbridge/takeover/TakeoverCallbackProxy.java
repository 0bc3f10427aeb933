/*
 * Reports each stage of a takeover request to Unity. Every callback converts its TakeoverEvent
 * with the private toJson helper and wraps it, with the group id, handler class, method name and
 * interface name, into a callback message. It then sends that message's string form through
 * GalnofenBridge. onTakeoverLoad is the only callback that also acts on the request: it asks the
 * response to show its built-in view when TakeoversBridge reports that the built-in UI is enabled.
 */
package galnofen.unity.androidbridge.takeover;

import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.takeover.TakeoverCallback;
import galnofen.android.takeover.TakeoverEvent;
import galnofen.android.takeover.TakeoverResponse;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class TakeoverCallbackProxy extends BaseGalnofenCallbackProxy implements TakeoverCallback {

    public TakeoverCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onTakeoverRequestStart(final TakeoverEvent takeoverEvent) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onTakeoverRequestStart",
                "TakeoverCallback",
                new HashMap<String, Object>(){{
                    put("takeoverEvent", toJson(takeoverEvent));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onTakeoverLoad(final TakeoverEvent takeoverEvent, final TakeoverResponse takeoverResponse) {
		// The built-in view is requested before the message is sent. When the flag is off, the
		// response is left untouched and the load is only reported.
		if (TakeoversBridge.isShowBuiltinUI()) {
			takeoverResponse.showBuiltInView();
		}

        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onTakeoverLoad",
                "TakeoverCallback",
                new HashMap<String, Object>(){{
                    put("takeoverEvent", toJson(takeoverEvent));
                }}
        );

        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onTakeoverDismiss(final TakeoverEvent takeoverEvent) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onTakeoverDismiss",
                "TakeoverCallback",
                new HashMap<String, Object>(){{
                    put("takeoverEvent", toJson(takeoverEvent));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onTakeoverFail(final TakeoverEvent takeoverEvent, final GalnofenException e) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onTakeoverFail",
                "TakeoverCallback",
                new HashMap<String, Object>(){{
                    put("takeoverEvent", toJson(takeoverEvent));
                    // A null exception is accepted and goes into the map as a null value.
                    // Otherwise only its message text is sent.
                    put("exception", e != null ? e.getMessage() : null);
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    @Override
    public void onTakeoverRequestEnd(final TakeoverEvent takeoverEvent) {
        JSONObject msgJson = UnityMessageFactory.createCallbackMessage(
                getObjectGroupId(),
                getHandlerClass(),
                "onTakeoverRequestEnd",
                "TakeoverCallback",
                new HashMap<String, Object>(){{
                    put("takeoverEvent", toJson(takeoverEvent));
                }}
        );
        GalnofenBridge.sendMessageToUnity(msgJson.toString());
    }

    /**
     * Copies four event fields into a new JSONObject. For example, an event named "launch" with
     * isFirst true and isLast false yields the keys event, cargo, isFirst and isLast. In org.json,
     * putting a null value removes the key, so a null event name or cargo is left out.
     */
    private JSONObject toJson(TakeoverEvent takeoverEvent) {
        JSONObject json = new JSONObject();
        try {
            json.put("event", takeoverEvent.getEvent());
            json.put("cargo", takeoverEvent.getCargo());
            json.put("isFirst", takeoverEvent.isFirst());
            json.put("isLast", takeoverEvent.isLast());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

}
