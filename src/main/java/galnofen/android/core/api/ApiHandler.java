/*
 * Contract for one api method, which ApiManager uses to create the request, spot a duplicate in
 * flight and handle a response, a retry or a final failure.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

public interface ApiHandler {
    String getApiMethod();

    ApiRequest createRequest(JSONObject params);

    boolean isSameCall(JSONObject newParams, JSONObject runningParams);

    void handleResponse(Api api, ApiPayload apiPayload);

    ApiRequest handleRetry(ApiPayload retryApiPayload);

    void handleFailure(Api api, ApiPayload apiPayload);
}
