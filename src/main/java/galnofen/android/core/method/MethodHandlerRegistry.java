/*
 * Handlers are held in a concurrent map, so registering and looking up can happen on different
 * threads. MethodRouter resolves a link's method name here through getMethodHandler.
 */
package galnofen.android.core.method;

import java.util.concurrent.ConcurrentHashMap;

// Method handlers by method name; the last registered wins.
public class MethodHandlerRegistry {
    private final ConcurrentHashMap<String, MethodHandler> handlers = new ConcurrentHashMap<String, MethodHandler>();

    public void registerMethodHandler(MethodHandler handler) {
        // A null handler, or one whose name is null, is dropped without notice, since
        // ConcurrentHashMap rejects null keys.
        if (handler != null && handler.getMethod() != null) {
            handlers.put(handler.getMethod(), handler);
        }
    }

    public MethodHandler getMethodHandler(String method) {
        return method == null ? null : handlers.get(method);
    }
}
