package galnofen.android.appevent;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;

// Reports an app event to the game's callbacks (default channel and the event's own) and to the plugins (system channel).
public class AppEvents {

    /**
     * Sends an empty, mutable map so receivers never get null args from this path.
     */
    public static void report(String event, Activity activity) {
        report(event, new HashMap<String, String>(), activity);
    }

    public static void report(String event, Map<String, String> args, Activity activity) {
        // Channel order sets call order: the event's own, then default, then system. A callback on
        // several of them runs once, and a null channel is skipped.
        CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        ((AppEventCallback) callbackCenter.getCallback(AppEventCallback.class, callbackCenter.getChannel(event),
                callbackCenter.getChannelManager().getDefaultChannel(),
                callbackCenter.getChannelManager().getSystemChannel())).onEvent(event, args, activity);
    }
}
