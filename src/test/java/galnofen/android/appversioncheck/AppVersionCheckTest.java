/*
 * Tests the checkAppVersion API. start makes the backend answer it with a store URL and a critical
 * flag, and returns the activity from UnityGame.init. If the answer arrives before a callback
 * proxy exists, it is kept and delivered when the proxy is added. If the proxy is already there,
 * the answer goes straight to it. gotoAppStore opens the store URL from the Java-side object that
 * the message's objectId names.
 */
package galnofen.android.appversioncheck;

import android.content.Intent;

import galnofen.android.TestSdk;
import galnofen.android.Galnofen;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.appversioncheck.AppVersionCheckBridge;
import galnofen.unity.androidbridge.appversioncheck.AppVersionCheckCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppVersionCheckTest {
    /**
     * The URL the backend returns, which the store intent must carry.
     */
    private static final String URL = "https://play.example/app";
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    private Activity start(boolean critical) throws Exception {
        // The backend's answer to checkAppVersion carries these params.
        backend = new Backend(0, new JSONObject().put("api", new JSONObject().put("checkAppVersion",
                new JSONObject().put("params", new JSONObject().put("appStoreUrl", URL).put("critical", critical))))).start();
        return UnityGame.init(backend, new JSONObject());
    }

    @Test
    public void answerKeptForAProxyAddedLaterWhichOpensTheStore() throws Exception {
        Activity activity = start(true);
        GalnofenBridge.executeApi("checkAppVersion", "{}");
        // Waits until the backend has answered, while no proxy is registered yet.
        UnityGame.awaitAnswer(backend, "checkAppVersion");

        // Adding the proxy now delivers the kept answer.
        UnityGame.addProxy(AppVersionCheckCallbackProxy.class);

        JSONObject newAppVersion = UnityGame.messages("onNewAppVersionAvailable").get(0).getJSONObject("newAppVersion");
        assertEquals(true, newAppVersion.getBoolean("isCriticalUpdate"));
        AppVersionCheckBridge.NewAppVersion.gotoAppStore(newAppVersion.getString("objectId"));
        // Robolectric records activities started from the activity returned by init.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(URL, intent.getDataString());
    }

    @Test
    public void answerGoesStraightToAProxyAddedBefore() throws Exception {
        start(false);
        UnityGame.addProxy(AppVersionCheckCallbackProxy.class);
        GalnofenBridge.executeApi("checkAppVersion", "{}");

        // The answer comes asynchronously, so the test waits for exactly one message.
        TestSdk.await(() -> UnityGame.messages("onNewAppVersionAvailable").size() == 1);
        assertEquals(false, UnityGame.messages().get(0).getJSONObject("newAppVersion").getBoolean("isCriticalUpdate"));
    }
}
