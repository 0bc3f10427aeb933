package galnofen.android.plugins;

import android.content.Intent;

import java.util.List;
import java.util.concurrent.Callable;

import galnofen.android.Galnofen;
import galnofen.android.TestSdk;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.Tracking;
import net.jalnedor.appdriver.sdk.compress.AppDriverConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppdriverPluginTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        Tracking.stop(backend);
    }

    // boots with the appdriver envars and waits for the install request
    private ActivityController<Activity> start(int mediaId) throws Exception {
        if (backend == null) {
            backend = Tracking.start(new JSONObject());
        }
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject().put("apiKey", "k")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl())))
                .put("envars", new JSONObject().put("takeover", new JSONObject().put("offers", new JSONArray().put("appdriver")))
                        .put("appdriver", new JSONObject().put("siteId", 7).put("siteKey", "key").put("mediaId", mediaId)
                                .put("trackIap", true).put("ppa", new JSONObject().put("mappings", new JSONObject().put("levelUp", "lv"))))));
        ActivityController<Activity> unity = Robolectric.buildActivity(Activity.class).setup();
        TestSdk.await(Tracking.received(backend, "3.1.7a", "install"));
        Tracking.settle();
        return unity;
    }

    @Test
    public void startPingsAndSendsTheInstallOnce() throws Exception {
        start(5);
        Galnofen.reset();
        AppDriverConfig.trackingEnabled = null; // as in a new process
        start(5);
        assertEquals(2, Tracking.sent(backend, "3.0.7z", null).size());
        assertEquals(1, Tracking.sent(backend, "3.1.7a", "install").size());
    }

    @Test
    public void mappedEventSendsItsActionUnmappedNothing() throws Exception {
        start(5);
        AppEventsBridge.report("unmapped");
        AppEventsBridge.report("levelUp");
        TestSdk.await(Tracking.received(backend, "3.1.7a", "lv"));
        Tracking.settle();
        assertEquals(2, Tracking.sent(backend, "3.1.7a", null).size());
    }

    @Test
    public void purchasesAreSentEachWithItsTransaction() throws Exception {
        start(5);
        CallbackCenter callbacks = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        TrackIapCallback track = (TrackIapCallback) callbacks.getCallback(TrackIapCallback.class,
                callbacks.getChannelManager().getSystemChannel());
        track.onPurchaseEventComplete(new TrackIapInfo("tx1", "gem", "Gem", 1.5, "JPY", 2, null, 0, 0));
        Tracking.settle();
        track.onPurchaseEventComplete(new TrackIapInfo("tx2", "gem", "Gem", 1.5, "JPY", 2, null, 0, 0));
        Tracking.settle();
        List<JSONObject> purchases = Tracking.sent(backend, "3.0.7t", null);
        assertEquals(2, purchases.size());
        assertEquals("tx2", purchases.get(1).getString("transaction"));
        assertEquals("gem:2", purchases.get(1).getString("product"));
        assertEquals("3.0", purchases.get(1).getString("price"));
        assertEquals("JPY", purchases.get(1).getString("price_currency"));
    }

    @Test
    public void offerwallShowsThePromotionUntilTheGameResumes() throws Exception {
        ActivityController<Activity> unity = start(5);
        UnityGame.addProxy(TakeoverCallbackProxy.class);
        TakeoversBridge.loadTakeover("offers", "offerwall", "{}");
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(AppDriverPromotionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId(), intent.getStringExtra("IDENTIFIER"));
        Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup();
        List<JSONObject> pages = Tracking.sent(backend, "promotion", null);
        assertEquals("5", pages.get(pages.size() - 1).getString("media_id"));
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad]", UnityGame.methods().toString());
        unity.pause().resume();
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad, onTakeoverDismiss, onTakeoverRequestEnd]", UnityGame.methods().toString());
    }

    @Test
    public void offerwallWithoutMediaIdFails() throws Exception {
        start(0);
        UnityGame.addProxy(TakeoverCallbackProxy.class);
        TakeoversBridge.loadTakeover("offers", "offerwall", "{}");
        assertEquals("[onTakeoverRequestStart, onTakeoverFail, onTakeoverRequestEnd]", UnityGame.methods().toString());
    }
}
