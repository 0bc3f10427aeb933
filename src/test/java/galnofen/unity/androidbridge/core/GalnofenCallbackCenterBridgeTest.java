/*
 * Robolectric tests of GalnofenCallbackCenterBridge, which turns Unity's JSON interface lists into
 * Android proxies registered in the SDK callback center. setUp starts the SDK against an empty
 * backend. route feeds a raw message to MessageRouter and returns only the Unity sends that call
 * caused, by slicing TestSdk.unity() from its size before routing. The last test bypasses the
 * bridge and checks the callback center itself: channel separation, one call per callback, and add
 * and remove notifications.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.TestSdk;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.messages.MessageHandlerRegistry;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.backend.Backend;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class GalnofenCallbackCenterBridgeTest {
    /**
     * %s becomes the Unity handler class, so two registrations of the same proxy can be told apart
     * by the handler they report.
     */
    private static final String TEXT = "{\"interfaces\":[{\"androidProxyClass\":\"galnofen.unity.androidbridge.core.message.TextMessageCallbackProxy\",\"unityHandlerClass\":\"%s\"}],\"events\":[]}";
    private static final String UNTYPED = "{\"interfaces\":[{\"androidProxyClass\":\"galnofen.unity.androidbridge.core.message.UntypedMessageCallbackProxy\",\"unityHandlerClass\":\"U\"}],\"events\":[]}";
    private Backend backend;
    private MessageHandlerRegistry registry;

    @Before
    public void setUp() throws Exception {
        backend = TestSdk.start(new JSONObject());
        registry = Galnofen.getInstance().getGalnofenServices().getMessageHandlerRegistry();
    }

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    private List<JSONObject> route(String json) throws Exception {
        // The size is taken before routing and the slice right after it, so the result holds only
        // sends logged by the time routeMessage returns.
        int before = TestSdk.unity().size();
        MessageRouter.routeMessage(new JSONObject(json), registry);
        List<JSONObject> all = TestSdk.unity();
        return all.subList(before, all.size());
    }

    @Test
    public void proxiesForwardMessagesUntilRemoved() throws Exception {
        String groupId = GalnofenCallbackCenterBridge.addCallback(String.format(TEXT, "T"));
        assertNotNull(groupId);
        GalnofenCallbackCenterBridge.addCallback(UNTYPED);
        List<JSONObject> sent = route("{\"ty\":\"t\",\"text\":{\"_\":\"Hello\"},\"cargo\":{\"k\":1}}");
        assertEquals(1, sent.size());
        JSONObject params = sent.get(0).getJSONObject("params");
        assertEquals("onTextMessageReceive", sent.get(0).getString("method"));
        assertEquals(groupId, sent.get(0).getString("objectGroupId"));
        assertEquals(1, params.getJSONObject("textMessage").getJSONObject("cargo").getInt("k"));
        // The message text is read back through the bridge using the textMessage objectId.
        assertEquals("Hello", GalnofenBridge.TextMessage.getText(params.getJSONObject("textMessage").getString("objectId"), "?"));

        sent = route("{\"ty\":\"zz\",\"body\":{\"k\":2}}");
        assertEquals("onUntypedMessageReceive", sent.get(0).getString("method"));
        assertEquals(2, sent.get(0).getJSONObject("params").getJSONObject("message").getJSONObject("cargo").getInt("k"));

        GalnofenCallbackCenterBridge.removeCallback("{\"objectId\":\"" + groupId + "\",\"events\":[]}");
        assertEquals(0, route("{\"ty\":\"t\",\"text\":\"Bye\"}").size());
    }

    @Test
    public void withoutAnEventsListTheProxyIsAddedAndRemovedOnTheDefaultChannel() throws Exception {
        String groupId = GalnofenCallbackCenterBridge.addCallback(String.format(TEXT, "T").replace(",\"events\":[]", ""));
        assertEquals(1, route("{\"ty\":\"t\",\"text\":\"Hi\"}").size());
        GalnofenCallbackCenterBridge.removeCallback("{\"objectId\":\"" + groupId + "\"}");
        assertEquals(0, route("{\"ty\":\"t\",\"text\":\"Bye\"}").size());
    }

    @Test
    public void setCallbackReplacesTheProxyOfTheSameInterface() throws Exception {
        GalnofenCallbackCenterBridge.addCallback(String.format(TEXT, "first"));
        GalnofenCallbackCenterBridge.setCallback(String.format(TEXT, "second"));
        List<JSONObject> sent = route("{\"ty\":\"t\",\"text\":\"Hi\"}");
        assertEquals(1, sent.size());
        assertEquals("second", sent.get(0).getString("handler"));
    }

    /**
     * Counts text messages received, and callback adds minus removes it is told about.
     */
    static class Counter implements TextMessageCallback, CallbackChangeCallback {
        int texts;
        int changes;

        public void onTextMessageReceive(TextMessage textMessage) {
            texts++;
        }

        public void onCallbackAdd(GalnofenCallback callback) {
            changes++;
        }

        public void onCallbackRemove(GalnofenCallback callback) {
            changes--;
        }
    }

    @Test
    public void channelsKeepEventCallbacksApartAndCallEachCallbackOnce() {
        CallbackCenter center = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        Counter everywhere = new Counter();
        Counter onEvent = new Counter();
        center.addCallback(everywhere, center.getChannelManager().getDefaultChannel(), center.getChannelManager().getSystemChannel());
        Galnofen.addCallback(onEvent, "level1");
        TextMessage message = new TextMessage(new JSONObject());
        ((TextMessageCallback) center.getCallback(TextMessageCallback.class)).onTextMessageReceive(message);
        assertEquals(1, everywhere.texts);
        assertEquals(0, onEvent.texts);
        ((TextMessageCallback) center.getCallback(TextMessageCallback.class, center.getChannel("level1"))).onTextMessageReceive(message);
        assertEquals(1, onEvent.texts);
        assertEquals(2, everywhere.changes);
        Galnofen.removeCallback(onEvent, "level1");
        assertEquals(1, everywhere.changes);
    }
}
