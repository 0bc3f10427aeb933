/*
 * Shows a web page as a takeover: loadTakeover moves to the UI thread, where show builds a WebView
 * inside a GalnofenLayout inside a Dialog. It offers the layout to the game through
 * onTakeoverLoad, and loads the configured URL only if the game asks for the built-in view. Each
 * shown page gets a random id kept in the shown map, and links in the page with the galnofen
 * scheme are routed with that id through the method handler registry. webViewCallback, added to
 * the system channel in init, acts on dismiss and setStyle for the matching entry; cancelling the
 * dialog also ends in a dismiss that removes the entry and reports onTakeoverDismiss.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.method.MethodHandlerRegistry;
import galnofen.android.core.method.MethodRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.plugins.webview.DismissMethodHandler;
import galnofen.android.plugins.webview.GalnofenLayout;
import galnofen.android.plugins.webview.GalnofenWebViewConfiguration;
import galnofen.android.plugins.webview.SetStyleMethodHandler;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

/**
 * Webview plugin: shows the page its envars configure (baseUrl, method, httpHeader, httpPayload, style).
 * The page invokes methods with links such as galnofen://dismiss or galnofen://setStyle?params={..}.
 *
 * <pre>
 * <b>Available feature(s):</b> webview
 * </pre>
 */
@Plugin(preload = true, version = "1.0")
public class WebviewPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin {
    private static final Logger log = new Logger(WebviewPlugin.class);
    private static final String FEATURE = "webview";
    private static final String SCHEME = "galnofen";

    public interface WebViewCallback extends GalnofenCallback {
        void onMethod(String webviewId, String method, JSONObject params);
    }

    // a webview on screen
    private static class Shown {
        Dialog dialog;
        GalnofenLayout layout;
        GalnofenWebViewConfiguration configuration;
        TakeoverRequest request;
    }

    /**
     * Open webviews by the random id made in show; an entry exists from the game accepting the
     * view until the first dismiss, so calls for that id after it find nothing.
     */
    private final Map<String, Shown> shown = new ConcurrentHashMap<String, Shown>();

    private final WebViewCallback webViewCallback = new WebViewCallback() {
        @Override
        public void onMethod(String webviewId, String method, JSONObject params) {
            // Dismiss removes the entry in the same step it looks it up, so a repeated dismiss for
            // the same id only logs, and onTakeoverDismiss is reported once per webview.
            Shown webview = "dismiss".equals(method) ? shown.remove(webviewId) : shown.get(webviewId);
            if (webview == null) {
                log.d("no webview %s for %s", webviewId, method);
            } else if ("dismiss".equals(method)) {
                webview.dialog.dismiss();
                webview.request.getCallback().onTakeoverDismiss(webview.request.getTakeoverEvent());
            } else if ("setStyle".equals(method)) {
                // The page's params are merged into the live style before the layout redraws;
                // other method names have no effect.
                webview.configuration.getGalnofenWebViewStyle().mergeConfig(params);
                webview.layout.update();
            }
        }
    };

    @Override
    public void init() {
        MethodHandlerRegistry registry = getGalnofenServices().getMethodHandlerRegistry();
        registry.registerMethodHandler(new DismissMethodHandler(getGalnofenServices()));
        registry.registerMethodHandler(new SetStyleMethodHandler(getGalnofenServices()));
        // show routes page links through this same registry, so these handlers must be registered
        // before any page is shown.
        getCallbackCenter().addCallback(webViewCallback, getCallbackCenter().getChannelManager().getSystemChannel());
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // Mediation passes the list's feature, which is null for a bare "webview" entry; filling
        // in "webview" lets isAvailable accept it, while any other feature makes isAvailable
        // refuse.
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature(FEATURE);
        }
        return takeoverRequest;
    }

    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // optString with a null fallback gives null when baseUrl is absent, so without it
        // mediation moves on to the next plugin.
        return FEATURE.equals(takeoverRequest.getFeature()) && getEnvars().optString("baseUrl", null) != null;
    }

    @Override
    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        final Activity activity = takeoverRequest.getTakeoverEvent().getActivity();
        // WebView and Dialog are views and must be built on the UI thread, so show runs there
        // whatever thread mediation calls from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                show(activity, takeoverRequest);
            }
        });
    }

    private void show(Activity activity, TakeoverRequest takeoverRequest) {
        try {
            final String webviewId = UUID.randomUUID().toString();
            Shown webview = new Shown();
            webview.request = takeoverRequest;
            webview.configuration = new GalnofenWebViewConfiguration(getEnvars());
            WebView webView = new WebView(activity);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    Uri uri = Uri.parse(url);
                    if (!SCHEME.equals(uri.getScheme())) {
                        // Other schemes return false so the WebView loads them itself; galnofen
                        // links are routed with this page's id and return true so the WebView does
                        // not navigate.
                        return false;
                    }
                    MethodRouter.routeWebInvoke(uri, webviewId, getGalnofenServices().getMethodHandlerRegistry());
                    return true;
                }
            });
            webview.layout = new GalnofenLayout(activity, webview.configuration);
            webview.layout.setView(webView);
            webview.dialog = new Dialog(activity, webview.configuration.getGalnofenWebViewStyle().getTheme());
            webview.dialog.setContentView(webview.layout);
            webview.dialog.getWindow().setWindowAnimations(webview.configuration.getGalnofenWebViewStyle().getAnimation());
            // Cancelling the dialog, for example with back, takes the same dismiss path as a
            // dismiss link, so the entry is removed and the game hears onTakeoverDismiss.
            webview.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    webViewCallback.onMethod(webviewId, "dismiss", null);
                }
            });
            takeoverRequest.getTakeoverResponse().setCustomView(webview.layout);
            // The game must call showBuiltInView on the response inside onTakeoverLoad; Mediation
            // marks the request loaded there, so the fail below ends the request instead of trying
            // the next plugin.
            takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
            if (!takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
                return;
            }
            shown.put(webviewId, webview);
            String url = webview.configuration.getUrl();
            // postUrl takes no headers, so httpHeader only applies on the loadUrl path; the POST
            // body is the interpolated payload as UTF-8 bytes.
            if ("POST".equals(webview.configuration.getMethod())) {
                webView.postUrl(url, webview.configuration.getHttpPayloadInterpolated().getBytes("UTF-8"));
            } else {
                webView.loadUrl(url, webview.configuration.getHttpHeaderInterpolated());
            }
            webview.dialog.show();
            log.d("webview %s shows %s", webviewId, url);
        } catch (Exception e) {
            // A failure is recorded on the event and reported as onTakeoverFail; before the game's
            // onTakeoverLoad this makes mediation try the next plugin, after it the request ends.
            log.d(e);
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
        }
    }
}
