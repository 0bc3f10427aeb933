package galnofen.android.bannerad;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.bannerad.BannerAdCallbackProxy;
import galnofen.unity.androidbridge.bannerad.BannerAdsBridge;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest {
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    @Test
    public void loadGivesTheRegisteredSizeThenFailsForWantOfAProvider() throws Exception {
        backend = new Backend(0, new JSONObject()).start();
        UnityGame.init(backend, new JSONObject());
        UnityGame.addProxy(BannerAdCallbackProxy.class);
        BannerAdsBridge.setDefaultBannerAd("BOTTOM_CENTER", "Size320x50", true);
        BannerAdsBridge.registerBannerAd("shop", "TOP_CENTER", "Size720x120", true);

        BannerAdsBridge.loadBannerAd("shop", "{\"c\":1}");

        List<JSONObject> messages = UnityGame.messages();
        assertEquals("[onBannerAdInit, onBannerAdFail]", UnityGame.methods().toString());
        assertEquals("{\"event\":\"shop\",\"cargo\":{\"c\":1},\"bannerSize\":\"Size720x120\"}",
                messages.get(0).getJSONObject("bannerAdEvent").toString());
        assertEquals("no banner ad provider", messages.get(1).getString("exception"));
    }
}
