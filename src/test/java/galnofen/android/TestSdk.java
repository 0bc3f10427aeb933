/*
 * Shared helpers for the SDK tests. start boots a backend with the given data and initialises the
 * SDK against it. await polls a condition while running main-looper work. unity reads the messages
 * sent to Unity back out of Robolectric's log, and unityGets wraps that lookup as an await
 * condition.
 */
package galnofen.android;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

// Starts the backend stand-in and Galnofen against it; waits for the SDK's threads.
public class TestSdk {
    public static Backend start(JSONObject data) throws Exception {
        // Port 0 lets the backend choose a free port. The URL it then reports is passed to init
        // under key "_", and the envars come from data, or null when data has none.
        Backend backend = new Backend(0, data).start();
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject().put("apiKey", "key")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl())))
                .put("envars", data.optJSONObject("envars")));
        return backend;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds with a 20 ms sleep each bound the wait to about ten seconds plus the time
        // spent in the checks. Each round idles the main looper first, so work posted to it runs
        // on the test thread.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    // the messages the Unity stand-in received
    public static List<JSONObject> unity() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stub")) {
            // A matching log line has tag Stub, starts with "UnityPlayer.UnitySendMessage" and has
            // JSON after the first " {". substring(at + 1) drops the space and keeps the brace,
            // and at > 0 skips lines without one.
            int at = item.msg.indexOf(" {");
            if (item.msg.startsWith("UnityPlayer.UnitySendMessage") && at > 0) {
                messages.add(new JSONObject(item.msg.substring(at + 1)));
            }
        }
        return messages;
    }

    /**
     * The condition re-reads the whole log on every call and is true once any message holds value
     * as the string under key.
     */
    public static Callable<Boolean> unityGets(final String key, final String value) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (JSONObject message : unity()) {
                    if (value.equals(message.optString(key))) {
                        return true;
                    }
                }
                return false;
            }
        };
    }
}
