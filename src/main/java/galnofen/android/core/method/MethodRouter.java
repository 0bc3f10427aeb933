/*
 * Dispatches a link to a registered MethodHandler. find resolves the handler from the link's host,
 * and params turns the query into a JSONObject. Each route method then calls either the
 * push-invoke or the web-invoke entry point with that object. A link that cannot be resolved is
 * logged and dropped, and exceptions thrown while building params or running the handler are
 * caught and logged instead of reaching the caller.
 */
package galnofen.android.core.method;

import android.net.Uri;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

// Links such as galnofen://setStyle?params={..}: the host names the method, the query carries the params.
public class MethodRouter {
    private static final Logger log = new Logger(MethodRouter.class);

    public static void routePmi(Uri uri, MethodHandlerRegistry registry) {
        MethodHandler handler = find(uri, registry);
        if (handler != null) {
            try {
                handler.handlePushInvoke(params(uri));
            } catch (Exception e) {
                log.e("method " + handler.getMethod() + " failed", e);
            }
        }
    }

    public static void routeWebInvoke(Uri uri, String webviewId, MethodHandlerRegistry registry) {
        MethodHandler handler = find(uri, registry);
        if (handler != null) {
            try {
                handler.handleWebInvoke(params(uri), webviewId);
            } catch (Exception e) {
                log.e("method " + handler.getMethod() + " failed", e);
            }
        }
    }

    private static MethodHandler find(Uri uri, MethodHandlerRegistry registry) {
        // Opaque URIs such as mailto:x are refused here because Uri.getQueryParameter, which
        // params calls, throws on non-hierarchical URIs.
        if (uri == null || registry == null || !uri.isHierarchical()) {
            log.w("cannot route %s", uri);
            return null;
        }
        String method = uri.getHost();
        // A link without an authority, such as galnofen:/setStyle, has a null host, so the last
        // path segment ("setStyle") names the method instead.
        if (method == null || method.length() == 0) {
            method = uri.getLastPathSegment();
        }
        MethodHandler handler = registry.getMethodHandler(method);
        if (handler == null) {
            log.w("unknown method %s in %s", method, uri);
        }
        return handler;
    }

    // Query "params" as JSON, else every query parameter as a string.
    private static JSONObject params(Uri uri) {
        // Example: ?params={"a":1} yields {"a":1}. The query ?a=1&b=x yields {"a":"1","b":"x"}. If
        // params fails to parse, the fallback also includes params itself as a plain string.
        String json = uri.getQueryParameter("params");
        if (json != null) {
            try {
                return new JSONObject(json);
            } catch (JSONException e) {
                log.d(e);
            }
        }
        JSONObject params = new JSONObject();
        // A repeated name keeps only its first value, because getQueryParameter returns the first
        // occurrence.
        for (String name : uri.getQueryParameterNames()) {
            try {
                params.put(name, uri.getQueryParameter(name));
            } catch (JSONException e) {
                log.d(e);
            }
        }
        return params;
    }
}
