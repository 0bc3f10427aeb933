/*
 * Checks that an event reported through the bridge reaches two receivers: Unity, as onEvent
 * messages, and a callback registered on the system channel. tearDown resets the SDK and stops the
 * backend so the next test starts clean.
 */
package galnofen.android.appevent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.appevent.AppEventCallbackProxy;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppEventsTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    @Test
    public void reportReachesUnityAndThePlugins() throws Exception {
        // The backend has no data because reporting events needs no API answer.
        backend = new Backend(0, new JSONObject()).start();
        UnityGame.init(backend, new JSONObject());
        final List<String> plugin = Collections.synchronizedList(new ArrayList<String>());
        CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        // The callback records the event name followed by args. The args print as a map, so
        // {"k":"v"} appears as {k=v}.
        callbackCenter.addCallback((AppEventCallback) (event, args, activity) -> plugin.add(event + args),
                callbackCenter.getChannelManager().getSystemChannel());
        // The proxy is what forwards events to Unity as onEvent messages.
        UnityGame.addProxy(AppEventCallbackProxy.class);

        // Reporting with no args gives Unity an empty object, "{}", and the callback an empty map.
        AppEventsBridge.report("e");
        AppEventsBridge.report("e", "{\"k\":\"v\"}");

        List<JSONObject> events = UnityGame.messages("onEvent");
        assertEquals("e", events.get(0).getString("eventName"));
        assertEquals("{}", events.get(0).getJSONObject("args").toString());
        assertEquals("{\"k\":\"v\"}", events.get(1).getJSONObject("args").toString());
        assertEquals("[e{}, e{k=v}]", plugin.toString());
    }
}
