/*
 * Tests banner ads through the Unity bridge. start registers a default bottom-center placement and
 * a named "shop" placement at the top center, then adds the callback proxy. Loading a banner first
 * sends onBannerAdInit. It then sends onBannerAdLoad when the envars configure an ad plugin with
 * an ad unit id, or onBannerAdFail otherwise. A loaded banner's view sits in the bridge's ad
 * container, and its response object is found through ObjectManager by the objectId in the
 * message.
 */
package galnofen.android.bannerad;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.bannerad.BannerAdCallbackProxy;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    private void start(JSONObject envars) throws Exception {
        backend = new Backend(0, new JSONObject()).start();
        UnityGame.init(backend, envars);
        // The proxy is added before loading, so every banner event reaches Unity.
        UnityGame.addProxy(BannerAdCallbackProxy.class);
        // A placement name not registered below uses this default.
        BannerAdsBridge.setDefaultBannerAd("BOTTOM_CENTER", "Size320x50", true);
        BannerAdsBridge.registerBannerAd("shop", "TOP_CENTER", "Size720x120", true);
    }

    @Test
    public void theMopubPluginLoadsABannerIntoTheOverlayWhichUnityHidesAndRemoves() throws Exception {
        start(new JSONObject("{'mopub':{'adUnitId':'unit-1'}}"));

        // The cargo string is parsed as JSON and echoed in the init event together with the
        // placement's size.
        BannerAdsBridge.loadBannerAd("shop", "{\"c\":1}");
        // Loading posts its work to the main looper, so the messages exist only after this idle.
        shadowOf(Looper.getMainLooper()).idle();

        List<JSONObject> messages = UnityGame.messages();
        assertEquals("[onBannerAdInit, onBannerAdLoad]", UnityGame.methods().toString());
        assertEquals("{\"event\":\"shop\",\"cargo\":{\"c\":1},\"bannerSize\":\"Size720x120\"}",
                messages.get(0).getJSONObject("bannerAdEvent").toString());
        String objectId = messages.get(1).getJSONObject("bannerAdResponse").getString("objectId");
        View view = ((BannerAdResponse) ObjectManager.getInstance().getObject(objectId)).getBannerAdView();
        // The banner view is added to the bridge's ad container.
        assertSame(BannerAdsBridge.getAdContainer(), view.getParent());

        // hide leaves the view in the container but makes it INVISIBLE.
        BannerAdsBridge.BannerAdResponse.hide(objectId);
        assertEquals(View.INVISIBLE, view.getVisibility());
        // Clicking the banner reports a dismiss as the third message.
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onBannerAdDismiss", UnityGame.methods().get(2));
        BannerAdsBridge.BannerAdResponse.remove(objectId);
        // remove detaches the view from the container.
        assertNull(view.getParent());
    }

    @Test
    public void aBottomCenterBannerIsAlignedToTheOverlaysBottom() throws Exception {
        start(new JSONObject("{'mopub':{'adUnitId':'unit-1'}}"));

        BannerAdsBridge.loadBannerAd("home", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        String objectId = UnityGame.messages().get(1).getJSONObject("bannerAdResponse").getString("objectId");
        View view = ((BannerAdResponse) ObjectManager.getInstance().getObject(objectId)).getBannerAdView();
        // "home" is not registered, so it gets the default BOTTOM_CENTER placement, seen here as
        // the ALIGN_PARENT_BOTTOM rule.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view.getLayoutParams()).getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
    }

    @Test
    public void withNoPluginThatCanLoadTheGameGetsAFail() throws Exception {
        // The plugin section has no adUnitId, so no provider can load the banner.
        start(new JSONObject("{'mopub':{}}"));

        BannerAdsBridge.loadBannerAd("home", "{}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[onBannerAdInit, onBannerAdFail]", UnityGame.methods().toString());
        // The fail message carries the exception text.
        assertEquals("no banner ad provider", UnityGame.messages().get(1).getString("exception"));
    }
}
