/*
 * Checks the appdriver plugin against a local tracking server from Tracking, which records each
 * request by path and action. start() inits the SDK with an offers takeover, site credentials, a
 * media id, IAP tracking and one event mapping, then waits for the install request. The server is
 * kept across restarts within a test, so counts add up over both boots. The last three tests point
 * the promotion pages at a local socket that holds back its answer. This shows that the page's
 * Activity or view comes up before the answer and that the page appears once the answer arrives.
 */
package galnofen.android.plugins;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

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

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;
import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;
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
    /**
     * Created by the first start() of a test and reused by later ones; stopped in tearDown.
     */
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        Tracking.stop(backend);
    }

    // boots with the appdriver envars and waits for the install request
    private ActivityController<Activity> start(int mediaId) throws Exception {
        // Reusing the server lets a test count the requests sent across two boots.
        if (backend == null) {
            backend = Tracking.start(new JSONObject());
        }
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject().put("apiKey", "k")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl())))
                .put("envars", new JSONObject().put("takeover", new JSONObject().put("offers", new JSONArray().put("appdriver")))
                        .put("appdriver", new JSONObject().put("siteId", 7).put("siteKey", "key").put("mediaId", mediaId)
                                .put("trackIap", true).put("ppa", new JSONObject().put("mappings", new JSONObject().put("levelUp", "lv"))))));
        ActivityController<Activity> unity = Robolectric.buildActivity(Activity.class).setup();
        // Boot counts as done only once the install action has reached 3.1.7a.
        TestSdk.await(Tracking.received(backend, "3.1.7a", "install"));
        Tracking.settle();
        return unity;
    }

    @Test
    public void startPingsAndSendsTheInstallOnce() throws Exception {
        start(5);
        Galnofen.reset();
        // Clearing this static flag makes the second boot act like a fresh process, so it pings
        // again. The two pings but single install below show the install is sent only once.
        AppDriverConfig.trackingEnabled = null; // as in a new process
        start(5);
        assertEquals(2, Tracking.sent(backend, "3.0.7z", null).size());
        assertEquals(1, Tracking.sent(backend, "3.1.7a", "install").size());
    }

    @Test
    public void mappedEventSendsItsActionUnmappedNothing() throws Exception {
        start(5);
        // The unmapped event sends nothing, and levelUp sends action lv; with the install, that
        // makes 2 requests to 3.1.7a.
        AppEventsBridge.report("unmapped");
        AppEventsBridge.report("levelUp");
        TestSdk.await(Tracking.received(backend, "3.1.7a", "lv"));
        Tracking.settle();
        assertEquals(2, Tracking.sent(backend, "3.1.7a", null).size());
    }

    @Test
    public void purchasesAreSentEachWithItsTransaction() throws Exception {
        start(5);
        // Fetches the IAP callback registered on the system channel and feeds it purchase events
        // directly, with no store involved.
        CallbackCenter callbacks = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        TrackIapCallback track = (TrackIapCallback) callbacks.getCallback(TrackIapCallback.class,
                callbacks.getChannelManager().getSystemChannel());
        // Price 1.5 with quantity 2 is sent as price 3.0 and product 'gem:2'.
        track.onPurchaseEventComplete(new TrackIapInfo("tx1", "gem", "Gem", 1.5, "JPY", 2, null, 0, 0));
        Tracking.settle();
        track.onPurchaseEventComplete(new TrackIapInfo("tx2", "gem", "Gem", 1.5, "JPY", 2, null, 0, 0));
        Tracking.settle();
        // Both purchases are sent, each with its own transaction id.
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
        // The takeover opens the promotion Activity with the device's install id as IDENTIFIER.
        Intent intent = shadowOf(unity.get()).getNextStartedActivity();
        assertEquals(AppDriverPromotionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId(), intent.getStringExtra("IDENTIFIER"));
        // Robolectric only records started intents, so the promotion Activity is built by hand
        // from the captured one.
        Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup();
        TestSdk.await(new Callable<Boolean>() { // the pages of the takeover's view and of the Activity
            public Boolean call() throws Exception {
                return Tracking.sent(backend, "promotion", null).size() == 2;
            }
        });
        List<JSONObject> pages = Tracking.sent(backend, "promotion", null);
        // The last page request carries the configured media id 5.
        assertEquals("5", pages.get(pages.size() - 1).getString("media_id"));
        // While the promotion is up, the takeover has loaded but not ended.
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad]", UnityGame.methods().toString());
        // Returning to the game is what dismisses the takeover and ends the request.
        unity.pause().resume();
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad, onTakeoverDismiss, onTakeoverRequestEnd]", UnityGame.methods().toString());
    }

    @Test
    public void offerwallWithoutMediaIdFails() throws Exception {
        // A media id of 0 makes the offerwall fail by the time loadTakeover returns.
        start(0);
        UnityGame.addProxy(TakeoverCallbackProxy.class);
        TakeoversBridge.loadTakeover("offers", "offerwall", "{}");
        assertEquals("[onTakeoverRequestStart, onTakeoverFail, onTakeoverRequestEnd]", UnityGame.methods().toString());
    }

    // show returns the Activity of the promotion while the tracker holds its answers; once it answers, the page shows
    private void showsThePageOnceTheTrackerAnswers(Callable<android.app.Activity> show) throws Exception {
        // A fresh tracking server for the SDK's own requests; the promotion page itself comes from
        // the socket below.
        backend = Tracking.start(new JSONObject());
        // Stays closed until show has returned, so the socket's answer can arrive only after the
        // page's Activity exists.
        final CountDownLatch answer = new CountDownLatch(1);
        final ServerSocket tracker = new ServerSocket(0);
        new Thread() {
            public void run() {
                try {
                    // Serves any number of requests: it reads headers up to the blank line, waits
                    // for the latch, then answers with a small page. Closing the server socket
                    // makes accept throw, which ends the loop.
                    while (true) {
                        Socket request = tracker.accept();
                        for (BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream())); in.readLine().length() > 0; ) {
                        }
                        // Each request blocks here until countDown, so if show waited on the
                        // tracker it would never return.
                        answer.await();
                        request.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\n<html>offers</html>".getBytes());
                        request.close();
                    }
                } catch (Exception e) { // the test is over
                }
            }
        }.start();
        // Points appdriver.url at the local socket for the page requests.
        System.setProperty("appdriver.url", "http://127.0.0.1:" + tracker.getLocalPort() + "/");
        try {
            // show must return while the socket still holds its answer; if it waited for the page,
            // this call would hang and countDown would never run.
            final ViewGroup content = (ViewGroup) show.call().findViewById(android.R.id.content);
            answer.countDown();
            // The page counts as shown once the content's first child holds a WebView that has
            // loaded data with a base URL.
            TestSdk.await(new Callable<Boolean>() {
                public Boolean call() {
                    return content.getChildCount() > 0 && shadowOf((WebView) ((ViewGroup) content.getChildAt(0)).getChildAt(0))
                            .getLastLoadDataWithBaseURL() != null;
                }
            });
        } finally {
            // Closing the server socket stops the serving thread whether the wait passed or threw.
            tracker.close();
        }
    }

    @Test
    public void promotionActivityDoesNotWaitForTheTracker() throws Exception {
        showsThePageOnceTheTrackerAnswers(new Callable<android.app.Activity>() {
            public android.app.Activity call() {
                // The media id and identifier come straight from the intent, with no SDK boot.
                return Robolectric.buildActivity(AppDriverPromotionActivity.class, new Intent().putExtra("MEDIA_ID", 5).putExtra("IDENTIFIER", "id"))
                        .setup().get();
            }
        });
    }

    @Test
    public void crossPromotionActivityDoesNotWaitForTheTracker() throws Exception {
        showsThePageOnceTheTrackerAnswers(new Callable<android.app.Activity>() {
            public android.app.Activity call() {
                return Robolectric.buildActivity(AppDriverCrossPromotionActivity.class, new Intent().putExtra("CROSS_MEDIA_ID", 5)).setup().get();
            }
        });
    }

    @Test
    public void promotionViewDoesNotWaitForTheTracker() throws Exception {
        showsThePageOnceTheTrackerAnswers(new Callable<android.app.Activity>() {
            public android.app.Activity call() {
                // The layout is hosted in a plain Activity, so the view path is checked apart from
                // both promotion Activities.
                android.app.Activity activity = Robolectric.setupActivity(android.app.Activity.class);
                AppDriverPromotionLayout layout = new AppDriverPromotionLayout(activity);
                activity.setContentView(layout);
                layout.showPromotionView(5, "id");
                return activity;
            }
        });
    }
}
