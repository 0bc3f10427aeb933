/*
 * Robolectric tests of push registration and push messages, sent through the platform push Service
 * and read back on the Unity side and the backend. boot can install the push package, starts a
 * local Backend whose envars list two sender ids, initialises Galnofen against its URL, and
 * registers two Unity callback proxies. deliver hands intents to the Service the way the platform
 * would. unity() rebuilds each Unity message from the log lines that the stub writes. await idles
 * the main looper and polls a condition until it holds. tearDown needs boot to have run first,
 * because it stops the backend that boot assigns.
 */
package galnofen.android.plugins;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.core.method.MethodHandler;
import galnofen.android.pushnotification.google.Service;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;
import galnofen.unity.androidbridge.pushnotification.PushNotificationBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GooglepushPluginTest {
    /**
     * Robolectric's application; its shadowed package manager is where boot installs the push
     * package.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void tearDown() {
        // Clears the global SDK state set by Galnofen.init so the next test can initialise it
        // again.
        Galnofen.reset();
        backend.stop();
    }

    private void boot(boolean pushService) throws Exception {
        // Installing a package named Service.PUSH_PACKAGE makes the push service appear present;
        // boot(false) leaves it out, and the plugin is then expected to be absent.
        if (pushService) {
            PackageInfo gsf = new PackageInfo();
            gsf.packageName = Service.PUSH_PACKAGE;
            shadowOf(app.getPackageManager()).installPackage(gsf);
        }
        // the backend's answers carry the same envars again
        JSONObject envars = new JSONObject().put("googlepush", new JSONObject().put("senderIds", new JSONArray().put("s1").put("s2")));
        // The config below takes the backend's address from getUrl, so Galnofen talks to the
        // instance this test started.
        backend = new Backend(0, new JSONObject().put("envars", envars)).start();
        Galnofen.init(app, new JSONObject().put("apiKey", "k")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl()))).put("envars", envars));
        // Template with one slot for the proxy class name; both proxies are registered with an
        // empty event list.
        String proxy = "{\"androidProxyClass\":\"galnofen.unity.androidbridge.pushnotification.%s\",\"unityHandlerClass\":\"H\"}";
        GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[" + String.format(proxy, "GooglePushNotificationCallbackProxy")
                + "," + String.format(proxy, "PushMessageCallbackProxy") + "],\"events\":[]}");
    }

    /**
     * Extras come as alternating key/value strings: deliver(ACTION_REGISTRATION, "error",
     * "INVALID_SENDER") puts one extra. An odd count makes extras[i + 1] go out of bounds. Each
     * call builds a fresh Service and runs create and then startCommand.
     */
    private static void deliver(String action, String... extras) {
        Intent intent = new Intent(action);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        Robolectric.buildService(Service.class, intent).create().startCommand(0, 1);
    }

    /**
     * Collects, in log order, every "Stub" log line that records a UnitySendMessage call and
     * parses its text from the first '{' to the end as the message JSON. A matching line with no
     * '{' makes substring(-1) throw.
     */
    static List<JSONObject> unity() throws Exception {
        List<JSONObject> messages = new ArrayList<JSONObject>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stub")) {
            if (item.msg.startsWith("UnityPlayer.UnitySendMessage")) {
                messages.add(new JSONObject(item.msg.substring(item.msg.indexOf('{'))));
            }
        }
        return messages;
    }

    /**
     * Throws IndexOutOfBoundsException when Unity has received nothing yet.
     */
    static JSONObject lastUnity() throws Exception {
        List<JSONObject> messages = unity();
        return messages.get(messages.size() - 1);
    }

    /**
     * Up to 300 rounds, each idling the main looper so posted tasks run, then checking, then
     * sleeping 20 ms, which is about 6 seconds of sleep before the test fails.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out");
    }

    @Test
    public void registrationOnceAndUnregistrationReachUnityAndTheBackend() throws Exception {
        boot(true);
        // a call made now is held until the init answer is handled: when it is answered, both answers' envars are applied
        GalnofenBridge.registerApiHanlder("m");
        GalnofenBridge.executeApi("m", "{}");
        // Waits for exactly one Unity message. The only service started must then be the register
        // request, whose sender extra joins both sender ids with a comma, giving "s1,s2".
        await(() -> unity().size() == 1);
        Intent register = shadowOf(app).getNextStartedService();
        assertEquals(Service.ACTION_REGISTER, register.getAction());
        assertEquals("s1,s2", register.getStringExtra("sender"));
        assertNull(shadowOf(app).peekNextStartedService());

        // A registration id reaches Unity as onGooglePushRegister, is kept by the bridge, and is
        // sent to the backend as a push token, which arrives asynchronously.
        deliver(Service.ACTION_REGISTRATION, "registration_id", "id-1");
        assertEquals("onGooglePushRegister", lastUnity().getString("method"));
        assertEquals("id-1", lastUnity().getJSONObject("params").getString("registrationId"));
        assertEquals("id-1", PushNotificationBridge.getRegistrationId());
        await(() -> backend.getPushTokens().contains("id-1"));

        // An "unregistered" extra naming this package reports the id that was held until then,
        // clears it in the bridge, and removes the token from the backend.
        deliver(Service.ACTION_REGISTRATION, "unregistered", app.getPackageName());
        assertEquals("onGooglePushUnregister", lastUnity().getString("method"));
        assertEquals("id-1", lastUnity().getJSONObject("params").getString("registrationId"));
        assertNull(PushNotificationBridge.getRegistrationId());
        await(() -> backend.getPushTokens().isEmpty());
    }

    @Test
    public void aFailedRegistrationIsRetriedWhenThePushServiceIsBusyElseUnityHearsOfIt() throws Exception {
        boot(true);
        // Drops the register start made by boot so that the retry check below only sees new
        // starts.
        shadowOf(app).clearStartedServices();
        // SERVICE_NOT_AVAILABLE is not reported to Unity; instead a new service start appears
        // later, and the test waits for it.
        deliver(Service.ACTION_REGISTRATION, "error", "SERVICE_NOT_AVAILABLE");
        assertTrue(unity().isEmpty());
        await(() -> shadowOf(app).peekNextStartedService() != null);

        // Any other error code reaches Unity as onGooglePushRegistrationFail, with the code itself
        // as the exception text.
        deliver(Service.ACTION_REGISTRATION, "error", "INVALID_SENDER");
        assertEquals("onGooglePushRegistrationFail", lastUnity().getString("method"));
        assertEquals("GooglePushNotificationCallback", lastUnity().getString("interface"));
        assertEquals("INVALID_SENDER", lastUnity().getJSONObject("params").getString("exception"));
    }

    @Test
    public void pushMessagesReachUnityInFrontAndThroughTheirNotificationInTheBackground() throws Exception {
        boot(true);
        final List<JSONObject> invoked = new ArrayList<JSONObject>();
        // A handler for the "gift" method, which records the params of push invokes so the link in
        // the push payload can be checked.
        Galnofen.getInstance().getGalnofenServices().getMethodHandlerRegistry().registerMethodHandler(new MethodHandler() {
            public String getMethod() {
                return "gift";
            }

            public void handlePushInvoke(JSONObject params) {
                invoked.add(params);
            }

            public void handleWebInvoke(JSONObject params, String webviewId) {
            }

            public void handleServerInvoke(JSONObject params) {
            }

            public void handleEventInvoke(String eventName, JSONObject params) {
            }
        });
        // A started activity puts the app in the foreground, so the push is handed to Unity at
        // once.
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        // The link's query coins=5 reaches the handler as the string "5". The cargo Unity gets
        // holds only the "message" extra, without the "galnofen" extra.
        deliver(Service.ACTION_RECEIVE, "message", "hi", "galnofen", "{\"notification\":{\"link\":\"galnofen://gift?coins=5\"}}");
        assertEquals("5", invoked.get(0).getString("coins"));
        assertEquals("onPushMessageReceive", lastUnity().getString("method"));
        assertEquals("{\"message\":\"hi\"}", lastUnity().getJSONObject("params").getJSONObject("pushMessage").getString("cargo"));

        // In the background no Unity message is sent, and the count stays at the one foreground
        // message. A notification is posted instead, and opening its content intent in a new
        // activity delivers the message, then empties the pending intents and the notifications.
        activity.pause().stop();
        deliver(Service.ACTION_RECEIVE, "message", "later");
        assertEquals(1, unity().size());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Robolectric.buildActivity(Activity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup();
        assertEquals("{\"message\":\"later\"}", lastUnity().getJSONObject("params").getJSONObject("pushMessage").getString("cargo"));
        assertTrue(Service.pendingPushIntents.isEmpty());
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void withoutThePlatformPushServiceThePluginIsLeftOut() throws Exception {
        // Without the push package no plugin is registered, no id is held, and no register service
        // is started.
        boot(false);
        assertNull(Galnofen.getInstance().getPluginManager().getPlugin("googlepush"));
        assertNull(PushNotificationBridge.getRegistrationId());
        assertNull(shadowOf(app).peekNextStartedService());
    }
}
