/*
 * Runs a takeover for a named event by trying the plugins the envars list for it, one at a time.
 * loadTakeover builds a Mediation, which fetches the game's TakeoverCallback, reports the start,
 * and walks the list until a plugin is available and starts loading. The Mediation is itself the
 * callback each plugin reports to, so a fail before any load sends control back into the walk,
 * while a load, a dismiss or a later fail is passed on to the game and ends the request.
 */
package galnofen.android.takeover;

import android.app.Activity;

import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.plugin.interfaces.Plugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.MediationHelper;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Mediation: the envars "takeover" list, per event, the plugins to try in turn, each as "plugin" or
 * "plugin(feature)", e.g. {"takeover": {"levelUp": ["w3i(offerwall)", "webview"]}}.
 */
public class Takeovers {
    private static final Logger log = new Logger(Takeovers.class);
    private static final String KEY_TAKEOVER = "takeover";

    public static boolean hasTakeover(String event) {
        JSONArray plugins = getMediation(event);
        return plugins != null && plugins.length() > 0;
    }

    // feature: the one asked of every plugin; when empty, the one the list names, else the plugin's default
    public static void loadTakeover(String name, String feature, JSONObject cargo, Activity activity) {
        new Mediation(new TakeoverEvent(name, cargo, activity), feature, getMediation(name)).start();
    }

    private static JSONArray getMediation(String event) {
        JSONObject config = Galnofen.getInstance().getPluginManager().getEnvars(KEY_TAKEOVER);
        return config == null ? null : config.optJSONArray(event);
    }

    // The callback the plugins get: a fail before a load tries the next plugin.
    private static class Mediation implements TakeoverCallback {
        private final TakeoverEvent event;
        private final String feature;
        private final JSONArray plugins;
        private final TakeoverCallback callback;
        /**
         * Index of the next list entry; it only moves forward, so no entry is tried twice for one
         * request.
         */
        private int next;
        /**
         * Set once a plugin calls onTakeoverLoad; from then on a fail ends the request instead of
         * trying further.
         */
        private volatile boolean loaded;

        Mediation(TakeoverEvent event, String feature, JSONArray plugins) {
            this.event = event;
            this.feature = feature == null || feature.length() == 0 ? null : feature;
            this.plugins = plugins == null ? new JSONArray() : plugins;
            CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
            // The game's callback is looked up across the event's own channel, the default channel
            // and the system channel.
            callback = (TakeoverCallback) callbackCenter.getCallback(TakeoverCallback.class,
                    callbackCenter.getChannel(event.getEvent()), callbackCenter.getChannelManager().getDefaultChannel(),
                    callbackCenter.getChannelManager().getSystemChannel());
        }

        void start() {
            callback.onTakeoverRequestStart(event);
            tryNext(null);
        }

        /**
         * Synchronized, so a fail reported from another thread cannot advance next at the same
         * time; a plugin failing inside loadTakeover on the same thread re-enters and continues
         * the walk.
         */
        private synchronized void tryNext(GalnofenException e) {
            // Example with ["w3i(offerwall)", "webview"]: entry 0 is marked first and next becomes
            // 1; if no takeover plugin matches, entry 1 is marked last, next becomes 2 and webview
            // loads; a later fail before loading finds the list exhausted.
            while (next < plugins.length()) {
                Map<String, String> entry = MediationHelper.deserializeFeatureParams(plugins.optString(next));
                event.setPosition(next == 0, next == plugins.length() - 1);
                next++;
                Plugin plugin = Galnofen.getInstance().getPluginManager().getPlugin(entry.get("feature"));
                if (!(plugin instanceof TakeoverPlugin)) {
                    log.d("%s: no takeover plugin %s", event.getEvent(), entry.get("feature"));
                    continue;
                }
                TakeoverPlugin takeoverPlugin = (TakeoverPlugin) plugin;
                TakeoverRequest request = takeoverPlugin.setDefaultValues(
                        new TakeoverRequest(event, feature != null ? feature : entry.get("featureParams"), this));
                if (takeoverPlugin.isAvailable(request)) {
                    log.d("%s: %s loads %s", event.getEvent(), entry.get("feature"), request.getFeature());
                    takeoverPlugin.loadTakeover(request);
                    return;
                }
            }
            // The last plugin's exception is passed on if there was one, else a generic one, and
            // the request ends.
            callback.onTakeoverFail(event, e != null ? e : new GalnofenException("no takeover for " + event.getEvent()));
            callback.onTakeoverRequestEnd(event);
        }

        @Override
        public void onTakeoverRequestStart(TakeoverEvent takeoverEvent) {
        }

        @Override
        public void onTakeoverLoad(TakeoverEvent takeoverEvent, TakeoverResponse takeoverResponse) {
            loaded = true;
            callback.onTakeoverLoad(takeoverEvent, takeoverResponse);
        }

        @Override
        public void onTakeoverDismiss(TakeoverEvent takeoverEvent) {
            callback.onTakeoverDismiss(takeoverEvent);
            callback.onTakeoverRequestEnd(takeoverEvent);
        }

        @Override
        public void onTakeoverFail(TakeoverEvent takeoverEvent, GalnofenException e) {
            if (loaded) {
                callback.onTakeoverFail(takeoverEvent, e);
                callback.onTakeoverRequestEnd(takeoverEvent);
            } else {
                tryNext(e);
            }
        }

        @Override
        public void onTakeoverRequestEnd(TakeoverEvent takeoverEvent) {
        }
    }
}
