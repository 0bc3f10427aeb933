/*
 * Maps api method names to their handlers; registering a second handler for a method replaces the
 * first, and a null method finds nothing.
 */
package galnofen.android.core.api;

import java.util.concurrent.ConcurrentHashMap;

public class ApiHandlerRegistry {
    private final ConcurrentHashMap<String, ApiHandler> handlers = new ConcurrentHashMap<String, ApiHandler>();

    public void registerApiHandler(ApiHandler apiHandler) {
        handlers.put(apiHandler.getApiMethod(), apiHandler);
    }

    public ApiHandler getApiHandler(String method) {
        return method == null ? null : handlers.get(method);
    }
}
