/*
 * Result callback for Graph API requests. It receives either the parsed response or a
 * FacebookApiException, each with the caller's cargo passed back.
 */
package galnofen.android.facebook;

import java.util.Map;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

public interface FacebookApiCallback extends GalnofenCallback {
    void onFacebookApiResponse(Map<String, Object> graphObject, JSONObject cargo);

    void onFacebookApiFail(FacebookApiException e, JSONObject cargo);
}
