/*
 * Keeps one MessageHandler per message type in a concurrent map. The constructor registers two
 * handlers, which wrap the JSON as a TextMessage or a plain Message and pass it to the callback
 * that CallbackCenter returns for the matching interface. MessageRouter looks handlers up here by
 * each message's "ty" value. A later register for "t" or "_" replaces the built-in handler.
 */
package galnofen.android.core.messages;

import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.message.Message;
import galnofen.android.message.TextMessage;
import galnofen.android.message.TextMessageCallback;
import galnofen.android.message.UntypedMessageCallback;

import org.json.JSONObject;

// Message handlers by type; "t" (text) and "_" (untyped) are built in.
public class MessageHandlerRegistry {
    public static final String TYPE_TEXT = "t";
    public static final String TYPE_UNTYPED = "_";

    /**
     * Concurrent, so registering and looking up from different threads need no extra locking.
     */
    private final ConcurrentHashMap<String, MessageHandler> handlers = new ConcurrentHashMap<String, MessageHandler>();

    public MessageHandlerRegistry(final CallbackCenter callbackCenter) {
        register(new MessageHandler() {
            @Override
            public String getType() {
                return TYPE_TEXT;
            }

            @Override
            public void handleMessage(JSONObject msg) {
                ((TextMessageCallback) callbackCenter.getCallback(TextMessageCallback.class))
                        .onTextMessageReceive(new TextMessage(msg));
            }
        });
        register(new MessageHandler() {
            @Override
            public String getType() {
                return TYPE_UNTYPED;
            }

            @Override
            public void handleMessage(JSONObject msg) {
                ((UntypedMessageCallback) callbackCenter.getCallback(UntypedMessageCallback.class))
                        .onUntypedMessageReceive(new Message(msg));
            }
        });
    }

    // One handler per type; the last registered wins.
    public void register(MessageHandler handler) {
        // Null handlers and handlers with a null type are ignored without error.
        if (handler != null && handler.getType() != null) {
            handlers.put(handler.getType(), handler);
        }
    }

    public MessageHandler get(String type) {
        // A null type finds nothing instead of throwing, since ConcurrentHashMap rejects null
        // keys.
        return type == null ? null : handlers.get(type);
    }
}
