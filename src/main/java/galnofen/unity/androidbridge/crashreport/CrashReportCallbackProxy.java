/*
 * Relays the crash-report callback to Unity. When a previous crash is detected, it builds a
 * callback message from this proxy's object group id and handler class, with the method and
 * interface names and an empty argument map, and sends it through the bridge.
 */
package galnofen.unity.androidbridge.crashreport;

import java.util.HashMap;

import galnofen.android.crashreport.CrashReportCallback;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONObject;

public class CrashReportCallbackProxy extends BaseGalnofenCallbackProxy implements CrashReportCallback {

    public CrashReportCallbackProxy(String objectGroupId, String handlerClass) {
        super(objectGroupId, handlerClass);
    }

    @Override
    public void onPreviousCrashDetect() {
        // The map is empty because this callback carries no arguments.
        JSONObject  msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onPreviousCrashDetect", "CrashReportCallback", new HashMap<String, Object>());
        GalnofenBridge.sendMessageToUnity(msgJson);
    }
}
