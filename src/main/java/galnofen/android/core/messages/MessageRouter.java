/*
 * Dispatches an incoming message to the handler registered for its "ty" field, falls back to the
 * "_" handler, and logs and returns when neither exists.
 */
package galnofen.android.core.messages;

import galnofen.android.util.Logger;

import org.json.JSONObject;

// Sends a message to the handler of its "ty", else to the untyped handler "_".
public class MessageRouter {
    private static final Logger log = new Logger(MessageRouter.class);

    public static void routeMessage(JSONObject msg, MessageHandlerRegistry registry) {
        if (msg == null || registry == null) {
            log.w("no message or registry");
            return;
        }
        // A missing "ty" reads as the empty string, so such a message normally ends up with the
        // untyped handler.
        MessageHandler handler = registry.get(msg.optString("ty"));
        if (handler == null) {
            handler = registry.get(MessageHandlerRegistry.TYPE_UNTYPED);
        }
        if (handler == null) {
            log.w("no handler for message type %s", msg.optString("ty"));
            return;
        }
        // Handler exceptions are logged, not rethrown, so one bad message does not reach the
        // caller.
        try {
            handler.handleMessage(msg);
        } catch (Exception e) {
            log.e("message handler " + handler.getType() + " failed", e);
        }
    }
}
