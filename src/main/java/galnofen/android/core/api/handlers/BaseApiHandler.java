/*
 * Default ApiHandler parts: createRequest wraps params, or an empty object for null, in a payload
 * for this handler's method; isSameCall never treats calls as duplicates; handleRetry resubmits
 * the same payload, so retries keep its count and delay. Subclasses still supply the method name
 * and the response and failure handling.
 */
package galnofen.android.core.api.handlers;

import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public abstract class BaseApiHandler implements ApiHandler {
    protected final Logger logger = new Logger(getClass());

    @Override
    public ApiRequest createRequest(JSONObject params) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiPayload(new ApiPayload(getApiMethod(), params == null ? new JSONObject() : params));
        return apiRequest;
    }

    @Override
    public boolean isSameCall(JSONObject newParams, JSONObject runningParams) {
        return false;
    }

    @Override
    public ApiRequest handleRetry(ApiPayload retryApiPayload) {
        ApiRequest apiRequest = new ApiRequest();
        apiRequest.setApiPayload(retryApiPayload);
        return apiRequest;
    }
}
