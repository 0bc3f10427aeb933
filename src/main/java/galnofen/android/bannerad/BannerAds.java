/*
 * Loads a banner ad through mediation. The game's callback is looked up, told onBannerAdInit, and
 * then the loaded BannerAdPlugins are asked one at a time through a Mediation wrapper. Each plugin
 * failure before a load moves on to the next plugin. When no plugins remain, or once a load has
 * happened, the failure reaches the game's callback.
 */
package galnofen.android.bannerad;

import android.app.Activity;

import java.util.Iterator;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.bannerad.impl.plugin.interfaces.BannerAdPlugin;
import galnofen.android.core.callback.CallbackCenter;

import org.json.JSONObject;

public class BannerAds {

    // onBannerAdInit lets the callbacks set the size; then the loaded banner ad plugins are tried in turn.
    public static void loadBannerAd(String name, JSONObject cargo, Activity activity) {
        // This requires Galnofen.init to have run, since getInstance is otherwise null.
        CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        // The lookup receives the event's own channel followed by the default and system channels.
        BannerAdCallback callback = (BannerAdCallback) callbackCenter.getCallback(BannerAdCallback.class,
                callbackCenter.getChannel(name), callbackCenter.getChannelManager().getDefaultChannel(),
                callbackCenter.getChannelManager().getSystemChannel());
        BannerAdEvent event = new BannerAdEvent(name, cargo);
        // This runs synchronously before any plugin, so a size set here is already on the event
        // when the plugins read it.
        callback.onBannerAdInit(event);
        // null means there is no plugin error yet. With no plugins, the call fails straight away
        // with the generic exception.
        new Mediation(event, activity, callback).tryNext(null);
    }

    // The callback the plugins get: a fail before a load tries the next plugin.
    private static class Mediation implements BannerAdCallback {
        private final BannerAdEvent event;
        private final Activity activity;
        private final BannerAdCallback callback;
        private final Iterator<BannerAdPlugin> plugins;
        /**
         * Set by the first load, after which a fail is passed on instead of trying another plugin.
         */
        private volatile boolean loaded;

        Mediation(BannerAdEvent event, Activity activity, BannerAdCallback callback) {
            this.event = event;
            this.activity = activity;
            this.callback = callback;
            this.plugins = Galnofen.getInstance().getPluginManager().getPlugins(BannerAdPlugin.class).iterator();
        }

        // after a load, a fail goes on to the game's callback
        private synchronized void tryNext(GalnofenException e) {
            // A plugin that fails synchronously re-enters here on the same thread, which the
            // reentrant lock allows, so plugins can be tried recursively.
            if (!loaded && plugins.hasNext()) {
                plugins.next().loadBannerAd(event, activity, this);
            } else {
                // The last plugin's exception is passed on; a generic one is made only when there
                // was none.
                callback.onBannerAdFail(event, e != null ? e : new GalnofenException("no banner ad provider"));
            }
        }

        /**
         * The game's callback already got the init, so a plugin's init is dropped.
         */
        @Override
        public void onBannerAdInit(BannerAdEvent bannerAdEvent) {
        }

        @Override
        public void onBannerAdLoad(BannerAdEvent bannerAdEvent, BannerAdResponse bannerAdResponse) {
            loaded = true;
            callback.onBannerAdLoad(bannerAdEvent, bannerAdResponse);
        }

        @Override
        public void onBannerAdDismiss(BannerAdEvent bannerAdEvent) {
            // Dismissals are always forwarded, whether or not a load was seen.
            callback.onBannerAdDismiss(bannerAdEvent);
        }

        @Override
        public void onBannerAdFail(BannerAdEvent bannerAdEvent, GalnofenException e) {
            tryNext(e);
        }
    }
}
