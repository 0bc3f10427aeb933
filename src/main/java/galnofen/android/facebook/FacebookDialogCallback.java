/*
 * Outcome callback for Facebook dialogs. It reports a result Bundle, a failure or a cancellation,
 * each with the caller's cargo passed back.
 */
package galnofen.android.facebook;

import android.os.Bundle;

import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONObject;

public interface FacebookDialogCallback extends GalnofenCallback {
    void onFacebookDialogResponse(Bundle value, JSONObject cargo);

    void onFacebookDialogFail(Exception e, JSONObject cargo);

    void onFacebookDialogCancel(JSONObject cargo);
}
