package galnofen.android.core.method;

import org.json.JSONObject;

// A named method that links from a web page, a push, the server or an event can invoke.
public interface MethodHandler {
    String getMethod();

    void handleWebInvoke(JSONObject params, String webviewId);

    void handlePushInvoke(JSONObject params);

    void handleServerInvoke(JSONObject params);

    void handleEventInvoke(String eventName, JSONObject params);
}
