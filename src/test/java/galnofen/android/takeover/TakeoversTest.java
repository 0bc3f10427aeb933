package galnofen.android.takeover;

import android.app.Dialog;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.List;

import galnofen.android.Galnofen;
import galnofen.android.plugins.webview.GalnofenLayout;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.takeover.TakeoverCallbackProxy;
import galnofen.unity.androidbridge.takeover.TakeoversBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeoversTest {
    /**
     * Only compared with the WebView's last loaded URL.
     */
    private static final String URL = "http://127.0.0.1:1/news.html";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend(0, new JSONObject()).start();
        UnityGame.init(backend, new JSONObject().put("webview", new JSONObject().put("baseUrl", URL)).put("failing", new JSONObject())
                .put("takeover", new JSONObject().put("news", new JSONArray().put("webview"))
                        .put("other", new JSONArray().put("nothing").put("failing").put("webview(video)"))));
        UnityGame.addProxy(TakeoverCallbackProxy.class);
    }

    @After
    public void tearDown() {
        // The setting is static, so failAfterLoadEndsTheRequest turning it off would otherwise
        // leak into later tests.
        TakeoversBridge.setShowBuiltinUI(true);
        Galnofen.reset();
        backend.stop();
    }

    /**
     * Expects the latest dialog's content view to hold a layout whose first child is the WebView.
     * The assertion checks that the client takes the link over instead of navigating to it.
     */
    private WebView pageInvokes(String link) {
        ViewGroup layout = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        WebView webView = (WebView) ((ViewGroup) layout.getChildAt(0)).getChildAt(0);
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        return webView;
    }

    @Test
    public void webviewTakeoverShowsThePageUntilThePageDismissesIt() throws Exception {
        assertTrue(TakeoversBridge.hasTakeover("news"));
        assertFalse(TakeoversBridge.hasTakeover("unknown"));

        // Empty params; the dialog shows the base URL, and setStyle's margin of 40 becomes the
        // WebView's top margin.
        TakeoversBridge.loadTakeover("news", "webview", "{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView webView = pageInvokes("galnofen://setStyle?params={\"margin\":40}");
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(40, ((ViewGroup.MarginLayoutParams) webView.getLayoutParams()).topMargin);
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad]", UnityGame.methods().toString());

        // The page's dismiss closes the dialog, and Unity hears the dismiss before the request
        // ends.
        pageInvokes("galnofen://dismiss");
        assertFalse(dialog.isShowing());
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad, onTakeoverDismiss, onTakeoverRequestEnd]",
                UnityGame.methods().toString());
    }

    // "nothing" is no plugin, "failing" fails before loading, "webview(video)" asks a feature webview lacks:
    // with no feature from the game, no plugin is available
    @Test
    public void mediationTriesThePluginsInTurnWithTheGamesFeatureElseTheListed() throws Exception {
        // An empty feature leaves no plugin available, so the request fails once and ends.
        TakeoversBridge.loadTakeover("other", "", "{}");
        assertEquals("[onTakeoverRequestStart, onTakeoverFail, onTakeoverRequestEnd]", UnityGame.methods().toString());

        // Indexes 0 to 2 are the first request's messages, 3 is the new request start and 4 its
        // load. The event flags match webview being the third of three listed entries.
        TakeoversBridge.loadTakeover("other", "webview", "{}");
        List<JSONObject> messages = UnityGame.messages();
        assertEquals("onTakeoverLoad", messages.get(4).getString("method"));
        JSONObject event = messages.get(4).getJSONObject("takeoverEvent");
        assertFalse(event.getBoolean("isFirst"));
        assertTrue(event.getBoolean("isLast"));
    }

    @Test
    public void failAfterLoadEndsTheRequest() throws Exception {
        // With the built-in UI off, the load is followed by a fail, and the request still ends.
        TakeoversBridge.setShowBuiltinUI(false);
        TakeoversBridge.loadTakeover("news", "webview", "{}");
        assertEquals("[onTakeoverRequestStart, onTakeoverLoad, onTakeoverFail, onTakeoverRequestEnd]",
                UnityGame.methods().toString());
    }

    // the mended slip: a style update put back the border that unStyle had taken away
    @Test
    public void unStyledWebviewStaysWithoutItsBorder() throws Exception {
        TakeoversBridge.loadTakeover("news", "webview", "{}");
        GalnofenLayout layout = (GalnofenLayout) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        layout.unStyle();
        pageInvokes("galnofen://setStyle?params={\"margin\":40}");
        // The layout still has only its WebView after unStyle and then setStyle.
        assertEquals(1, layout.getChildCount());
    }
}
