/*
 * Boots a local backend whose store data gets extra plugin envars merged in, starts the Unity
 * Activity, and waits for an exact number of plugins to load. Each test then drives takeovers, app
 * events, lifecycle, install referrers or purchases through the bridges. Results are checked two
 * ways: through the Unity callback methods recorded by UnityGame, and through messages logged
 * under the Stub tag. stubs() reads those messages incrementally through the shared seen cursor,
 * so clear() must run before a second scenario in the same test. tearDown restores AdColony
 * readiness, resets the SDK and stops the backend.
 */
package galnofen.android.plugins;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.nativex.monetization.MonetizationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import galnofen.android.TestSdk;
import galnofen.android.Galnofen;
import galnofen.android.core.InstallReferrerReceiver;
import galnofen.android.core.plugin.PluginManager;
import galnofen.android.unity.Activity;
import galnofen.android.util.JsonHelper;
import galnofen.android.virtualstore.StoreHarness;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.appevent.AppEventsBridge;
import galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;
import galnofen.unity.androidbridge.virtualstore.ProductGalnofenMessageCallbackProxy;
import galnofen.unity.androidbridge.virtualstore.VirtualStoreBridge;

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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// The plugins load from the backend's envars, after the init answer has brought the session (AdColony needs app.appStore).
@RunWith(RobolectricTestRunner.class)
public class AdAndAnalyticsPluginsTest {
    /**
     * Each plugin entry carries the ids its init needs. The takeover map ties each placement name
     * to an ordered plugin list, so 'bonus' tries adcolony before trialpay. The ppa mappings turn
     * an event name into a plugin's own code, and partytrack's '_' is the code it falls back to
     * for unmapped events, as the shopOpened assertion shows.
     */
    private static final String ENVARS = "{'adcolony':{'appId':'ac','zoneId':'zone'}, 'trialpay':{'integrationCode':'tp'},"
            + "'googleanalytics':{'trackingId':'UA-1','trackIap':true,'dimensions':{'mappings':{'level':1}},'metrics':{'mappings':{'score':2}}},"
            + "'kochava':{'appId':'ko','ppa':{'mappings':{'levelUp':'level_up'}}}, 'linefreecoin':{},"
            + "'partytrack':{'appId':12,'appKey':'pk','trackIap':true,'ppa':{'_':'other','mappings':{'levelUp':101}}},"
            + "'w3i':{'appId':56,'rewards':{'offerwall':{'defaultProductId':'coin'}},'ppa':{'mappings':{'levelUp':7}}},"
            + "'takeover':{'video':['adcolony'], 'shop':['trialpay'], 'bonus':['adcolony','trialpay'], 'more':['w3i']}}";
    private Backend backend;
    private ActivityController<Activity> activity;
    private PluginManager plugins;
    /**
     * Count of Stub log items already handed out by stubs(); only items past this index count as
     * new.
     */
    private int seen;

    /**
     * loaded is the number of Plugin instances expected once loading settles, and the await blocks
     * until exactly that count so tests don't race plugin init. The trailing stubs() call consumes
     * everything logged during startup, so later assertions see only what the test itself
     * triggered.
     */
    private void start(String envars, final int loaded) throws Exception {
        JSONObject data = StoreHarness.data();
        // The given envars are merged into the data's own envars object instead of replacing it,
        // so whatever the data file already configures stays loaded.
        backend = new Backend(0, data.put("envars", JsonHelper.mergeJSONObject(data.getJSONObject("envars"), new JSONObject(envars)))).start();
        UnityGame.init(backend, null);
        activity = Robolectric.buildActivity(Activity.class).setup();
        plugins = Galnofen.getInstance().getPluginManager();
        TestSdk.await(() -> plugins.getPlugins(galnofen.android.core.plugin.interfaces.Plugin.class).size() == loaded);
        UnityGame.addProxy(TakeoverCallbackProxy.class);
        stubs();
    }

    @After
    public void tearDown() {
        // AdColony readiness is static and one test sets it to false; restoring it here keeps that
        // from leaking into later tests.
        AdColonyVideoAd.setReady(true);
        Galnofen.reset();
        backend.stop();
    }

    // what the stand-ins logged since the last look
    private List<String> stubs() {
        List<String> all = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Stub")) {
            all.add(item.msg);
        }
        // With 5 items logged and seen at 3, items 3 and 4 are returned and seen becomes 5.
        List<String> fresh = all.subList(seen, all.size());
        seen = all.size();
        return fresh;
    }

    /**
     * ShadowLog.clear empties the log, so seen must return to 0; otherwise the next subList would
     * start past the end and throw.
     */
    private void clear() {
        ShadowLog.clear();
        seen = 0;
    }

    /**
     * containsAll checks only that each expected call is present, not their order or the absence
     * of others; on failure the message lists everything new.
     */
    private void assertStubsGot(String... calls) {
        List<String> got = stubs();
        assertTrue(got.toString(), got.containsAll(Arrays.asList(calls)));
    }

    /**
     * The callback sequence of a takeover that showed and then closed; each scenario waits for
     * four methods before comparing against it.
     */
    private static final String SHOWN = "[onTakeoverRequestStart, onTakeoverLoad, onTakeoverDismiss, onTakeoverRequestEnd]";

    @Test
    public void videoAndOfferwallTakeoversShowAndDismissWhenTheyClose() throws Exception {
        start(ENVARS, 7);
        // The first argument picks the placement from the envars' takeover map and the second the
        // feature; 'video' resolves to adcolony alone.
        TakeoversBridge.loadTakeover("video", "video", "{}");
        TestSdk.await(() -> UnityGame.methods().size() == 4);
        assertEquals(SHOWN, UnityGame.methods().toString());
        assertStubsGot("AdColonyVideoAd.showV4VC zone ready=true");

        clear();
        TakeoversBridge.loadTakeover("shop", "offerwall", "{}");
        TestSdk.await(() -> UnityGame.methods().size() == 4);
        assertEquals(SHOWN, UnityGame.methods().toString());
        assertStubsGot("TrialpayManager.openOfferwall _ tp");

        // w3i serves both features of the 'more' placement; each pair is a feature and the
        // MonetizationManager call it should trigger.
        for (String[] feature : new String[][] {{"featured", "showFeaturedOfferDialog"}, {"offerwall", "showWebOfferWall"}}) {
            clear();
            TakeoversBridge.loadTakeover("more", feature[0], "{}");
            TestSdk.await(() -> UnityGame.methods().size() == 4);
            assertEquals(SHOWN, UnityGame.methods().toString());
            assertStubsGot("MonetizationManager." + feature[1]);
        }
    }

    @Test
    public void adcolonyNotReadyFailsOrGivesWayToTheNextPlugin() throws Exception {
        start(ENVARS, 7);
        // With AdColony not ready and adcolony the only plugin for 'video', the request has
        // already failed when loadTakeover returns, so no await precedes the assertion.
        AdColonyVideoAd.setReady(false);
        TakeoversBridge.loadTakeover("video", "video", "{}");
        assertEquals("[onTakeoverRequestStart, onTakeoverFail, onTakeoverRequestEnd]", UnityGame.methods().toString());

        clear();
        // 'bonus' lists adcolony then trialpay; with AdColony still not ready, the request falls
        // through to trialpay's offerwall, even with an empty feature.
        TakeoversBridge.loadTakeover("bonus", "", "{}");
        TestSdk.await(() -> UnityGame.methods().size() == 4);
        assertEquals(SHOWN, UnityGame.methods().toString());
        assertStubsGot("TrialpayManager.openOfferwall _ tp");
    }

    @Test
    public void eventsReachTheTrackersWithTheirMappedCodesElseTheDefaultCodeElseNone() throws Exception {
        start(ENVARS, 7);
        // Parameters go through the tracker mappings: level becomes dimension 1 and score metric 2
        // for UA-1, while levelUp becomes level_up, 101 and 7 for the three ppa trackers.
        AppEventsBridge.report("levelUp", "{'level':'3','score':'250'}");
        assertStubsGot("Tracker(UA-1).setCustomDimensionsAndMetrics {1=3} {2=250}", "Tracker(UA-1).sendEvent levelUp,levelUp,levelUp,null",
                "Kochava Feature(ko).event level_up,", "Partytrack Track.event 101", "AdvertiserManager.actionTaken 7");
        // shopOpened has no mapping anywhere. UA-1 still sends it by name, partytrack falls back
        // to its '_' code, and kochava and w3i send nothing but log a warning. assertEquals here
        // also proves no other call was made.
        AppEventsBridge.report("shopOpened");
        assertEquals("[Tracker(UA-1).sendEvent shopOpened,shopOpened,shopOpened,null, Partytrack Track.event \"other\"]", stubs().toString());
        String logs = ShadowLog.getLogsForTag("GALNOFEN").toString();
        assertTrue(logs.contains("kochava reportEvent key: shopOpened mapping not found."));
        assertTrue(logs.contains("w3i reportEvent key: shopOpened mapping not found."));
    }

    @Test
    public void lifecycleReachesThePlugins() throws Exception {
        start(ENVARS, 7);
        // Pausing and stopping ends the trackers' sessions; UA-1 marks its next hit as starting a
        // session.
        activity.pause().stop();
        assertStubsGot("AdColony.pause", "Kochava Feature(ko).endSession", "MonetizationManager.endSession", "Tracker(UA-1).setStartSession true");
        // Resuming restarts the sessions and has w3i redeem currency; with no balance added, it
        // redeems 0.
        activity.start().resume();
        assertStubsGot("Tracker(UA-1).sendView Activity", "LineTracker.startTracker Activity", "AdColony.resume Activity",
                "Kochava Feature(ko).startSession", "MonetizationManager.createSession", "MonetizationManager.redeemCurrency 0 balance(s)");
        activity.destroy();
        assertStubsGot("GAServiceManager.dispatch", "AdvertiserManager.release", "MonetizationManager.release");
    }

    @Test
    public void installReferrerReachesTheTrackersReceivers() throws Exception {
        start(ENVARS, 7);
        // Only the SDK's receiver is invoked, and it fans the referrer extra out to each tracker's
        // own receiver, five here.
        new InstallReferrerReceiver().onReceive(RuntimeEnvironment.getApplication(),
                new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=ad"));
        assertStubsGot("CampaignTrackingReceiver.onReceive utm_source=ad", "Kochava ReferralCapture.onReceive utm_source=ad",
                "LineFreeCoinReceiver.onReceive utm_source=ad", "Partytrack ReferrerReceiver.onReceive utm_source=ad",
                "nativex ReferralReceiver.onReceive utm_source=ad");
    }

    @Test
    public void aCompletedPurchaseGoesToAnalyticsAsATransactionAndToPartytrackAsAPayment() throws Exception {
        start(ENVARS, 7);
        // The package is registered with the shadow package manager before buying, and pay queues
        // a token so the purchase that follows completes.
        PackageInfo amazonTester = new PackageInfo();
        amazonTester.packageName = "com.amazon.mas.test";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(amazonTester);
        PurchasingManager.pay("token-1");
        VirtualStoreBridge.purchaseWithPackageId("coins100");
        TestSdk.await(() -> ShadowLog.getLogsForTag("Stub").toString().contains("Track.payment"));
        // Transaction ids vary per run, so they are masked to 'tx' before comparing.
        String got = stubs().toString().replaceAll("id=[-0-9a-f]+", "id=tx");
        // The 0.99 price reaches UA-1 as 990000, that is, multiplied by 1,000,000. Partytrack gets
        // the plain price, currency symbol and quantity.
        assertTrue(got, got.contains("Tracker(UA-1).sendTransaction {id=tx, total=990000, shipping=0, tax=0, items=[{sku=com.garfield.coins100,"
                + " name=com.garfield.coins100, price=990000, quantity=1, category=null}]}"));
        assertTrue(got, got.contains("Partytrack Track.payment com.garfield.coins100,0.99,$,1"));
    }

    @Test
    public void w3iBalancesReachUnityAsProductMessagesOnResume() throws Exception {
        start(ENVARS, 7);
        // Registers the proxy that records onProductMessageReceive for UnityGame.messages.
        UnityGame.addProxy(ProductGalnofenMessageCallbackProxy.class);
        // Queues a 30-unit balance for w3i to redeem on the next resume; the offerwall reward's
        // defaultProductId 'coin' names the product.
        MonetizationManager.addBalance("30");
        activity.pause().resume();
        TestSdk.await(() -> UnityGame.messages("onProductMessageReceive").size() == 1);
        JSONObject message = UnityGame.messages("onProductMessageReceive").get(0).getJSONObject("productMessage");
        assertEquals("coin", message.getJSONObject("product").getString("productId"));
        assertEquals(30, message.getInt("quantity"));
        assertEquals("w3i", message.getString("source"));
    }

    @Test
    public void pluginsWithoutTheirRequiredEnvarsAreLeftOut() throws Exception {
        // Each entry lacks a field its plugin requires (adcolony has no appId, for example), so
        // those plugins are left out. Only 2 plugins load, one of them linefreecoin, which loads
        // with an empty entry.
        start("{'adcolony':{'zoneId':'zone'}, 'googleanalytics':{}, 'kochava':{}, 'partytrack':{'appId':12}, 'linefreecoin':{}}", 2);
        assertNull(plugins.getPlugin("adcolony"));
        assertNull(plugins.getPlugin("googleanalytics"));
        assertNull(plugins.getPlugin("kochava"));
        assertNull(plugins.getPlugin("partytrack"));
        assertFalse(plugins.getPlugins(LinefreecoinPlugin.class).isEmpty());
    }
}
