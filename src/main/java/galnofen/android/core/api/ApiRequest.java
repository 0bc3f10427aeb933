/*
 * Mutable holder for the ApiPayload that ApiManager executes; its payload is null until
 * setApiPayload is called.
 */
package galnofen.android.core.api;

public class ApiRequest {
    private ApiPayload apiPayload;

    public ApiPayload getApiPayload() {
        return apiPayload;
    }

    public void setApiPayload(ApiPayload apiPayload) {
        this.apiPayload = apiPayload;
    }
}
