/*
 * Wraps a request's params JSON, putting an empty object in place of null so getParams never
 * returns null, and looks up paths through JsonHelper.traverse.
 */
package galnofen.android.core.api;

import galnofen.android.util.JsonHelper;

import org.json.JSONObject;

public class ApiParams {
    private final JSONObject params;

    public ApiParams(JSONObject params) {
        this.params = params == null ? new JSONObject() : params;
    }

    public JSONObject getParams() {
        return params;
    }

    public JsonHelper.Traverse getParamTraverse(String... path) {
        return JsonHelper.traverse(params, path);
    }
}
