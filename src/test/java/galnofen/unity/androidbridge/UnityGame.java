/*
 * Static helpers for Robolectric tests that start the SDK against a test backend, register Unity
 * callback proxies and read back what was sent to Unity. init gives the SDK a single API URL list
 * pointing at the backend and then builds the Unity activity. messages filters TestSdk.unity(),
 * and methods lists the names of those messages. awaitAnswer blocks until the backend has logged a
 * request and the SDK's thread pool has drained, then runs pending main-looper tasks so callbacks
 * posted there reach Unity.
 */
package galnofen.unity.androidbridge;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import galnofen.android.Galnofen;
import galnofen.android.TestSdk;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// Test support: plays the game's side (backend, boot, Unity activity, proxies) and reads what reached Unity.
public class UnityGame {

    public static Activity init(Backend backend, JSONObject envars) throws Exception {
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject().put("apiKey", "k")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl()))).put("envars", envars));
        // setup() drives the activity through its start-up lifecycle, and the built instance is
        // returned so tests can reach it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    public static void addProxy(Class<?> proxy) {
        // Registers one proxy under the Unity handler class H with an empty events list, in the
        // JSON shape the bridge parses.
        GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":\"" + proxy.getName()
                + "\",\"unityHandlerClass\":\"H\"}],\"events\":[]}");
    }

    // the params of the callback messages Unity got, for the named methods (all when none named)
    public static List<JSONObject> messages(String... methods) throws Exception {
        List<JSONObject> result = new ArrayList<JSONObject>();
        for (JSONObject message : TestSdk.unity()) {
            if (message.has("params") && (methods.length == 0 || Arrays.asList(methods).contains(message.optString("method")))) {
                // put writes the method name into the params object itself, so each result is one
                // JSONObject carrying both the params and the method.
                result.add(message.getJSONObject("params").put("method", message.optString("method")));
            }
        }
        return result;
    }

    /**
     * Gives the method names of every message with params, in the order TestSdk.unity() lists
     * them; messages() with no arguments applies no filter.
     */
    public static List<String> methods() throws Exception {
        List<String> names = new ArrayList<String>();
        for (JSONObject message : messages()) {
            names.add(message.getString("method"));
        }
        return names;
    }

    // waits until the backend got the method and the SDK's threads are idle
    public static void awaitAnswer(final Backend backend, final String method) throws Exception {
        TestSdk.await(() -> {
            ThreadPoolExecutor executor = Galnofen.getInstance().getGalnofenServices().getThreadPoolExecutor();
            boolean received = false;
            // Scans a copy of the request list, not the list the backend keeps.
            for (JSONObject request : new ArrayList<JSONObject>(backend.getRequests())) {
                received |= method.equals(request.optString("method"));
            }
            // Both executor checks are needed: a task can be running while the queue is empty, or
            // queued while none runs.
            return received && executor.getActiveCount() == 0 && executor.getQueue().isEmpty();
        });
        // Tasks posted to the main looper only run when it is idled, so this flushes them before
        // the caller reads messages.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
