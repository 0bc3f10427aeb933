/*
 * Carries one api call's method, params and optional error, along with the retry state that
 * ApiManager counts down: attempts start at 3 and the next delay at 1 second. getPayload builds a
 * fresh JSON object holding the method, the params and, when one is set, the error.
 */
package galnofen.android.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiPayload {
    private final String method;
    private final ApiParams apiParams;
    private ApiError apiError;
    /**
     * ApiManager lowers this by one per transport failure and schedules a retry only while it
     * stays above zero.
     */
    private int attemptsRemaining = 3;
    // seconds before the next attempt
    private long nextAttempt = 1;

    public ApiPayload(String method, JSONObject params) {
        this.method = method;
        this.apiParams = new ApiParams(params);
    }

    public String getMethod() {
        return method;
    }

    public ApiParams getApiParams() {
        return apiParams;
    }

    public ApiError getApiError() {
        return apiError;
    }

    public void setApiError(ApiError apiError) {
        this.apiError = apiError;
    }

    public JSONObject getPayload() {
        JSONObject payload = new JSONObject();
        try {
            payload.put("method", method);
            payload.put("params", apiParams.getParams());
            // Included only after setApiError; Api.send removes it again before sending.
            if (apiError != null) {
                payload.put("error", apiError.toJson());
            }
        } catch (JSONException e) {
            // keys are never null
        }
        return payload;
    }

    public int getAttemptsRemaining() {
        return attemptsRemaining;
    }

    public void setAttemptsRemaining(int attemptsRemaining) {
        this.attemptsRemaining = attemptsRemaining;
    }

    /**
     * Adds count, which may be negative; ApiManager passes -1.
     */
    public void incrementAttemptsRemaining(int count) {
        this.attemptsRemaining += count;
    }

    public long getNextAttempt() {
        return nextAttempt;
    }

    public void setNextAttempt(long nextAttempt) {
        this.nextAttempt = nextAttempt;
    }
}
