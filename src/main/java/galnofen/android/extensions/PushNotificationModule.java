/*
 * On boot, registers a message handler for type "p". The handler wraps each such message in a
 * PushMessage and passes it to the callback registered for PushMessageCallback. The module keeps
 * the Galnofen instance from boot, which getRegistrationId relies on, so boot must come before
 * that call.
 */
package galnofen.android.extensions;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.core.module.Module;
import galnofen.android.plugins.GooglepushPlugin;
import galnofen.android.pushnotification.PushMessage;
import galnofen.android.pushnotification.PushMessageCallback;

import org.json.JSONObject;

/**
 * Push messages (type "p") to PushMessageCallback; the registration id from plugin "googlepush".
 */
public class PushNotificationModule implements Module {
    public static final String TYPE_PUSH = "p";
    private Galnofen galnofen;

    @Override
    public void boot(Galnofen galnofen) {
        this.galnofen = galnofen;
        // Fetched once at boot; the anonymous handler below closes over this instance.
        final CallbackCenter callbackCenter = galnofen.getGalnofenServices().getCallbackCenter();
        galnofen.getGalnofenServices().getMessageHandlerRegistry().register(new MessageHandler() {
            @Override
            public String getType() {
                return TYPE_PUSH;
            }

            // The callback is looked up again for each message, so whichever one is registered
            // when the message arrives receives it.
            @Override
            public void handleMessage(JSONObject msg) {
                ((PushMessageCallback) callbackCenter.getCallback(PushMessageCallback.class))
                        .onPushMessageReceive(new PushMessage(msg));
            }
        });
    }

    public String getRegistrationId() {
        // Returns null when no plugin is available under the name "googlepush".
        GooglepushPlugin plugin = (GooglepushPlugin) galnofen.getPluginManager().getPlugin("googlepush");
        return plugin == null ? null : plugin.getRegistrationId();
    }
}
