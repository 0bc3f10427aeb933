/*
 * Callbacks for Facebook session changes: login, logout, a cancelled login, or a session failure.
 */
package galnofen.android.facebook;

import galnofen.android.core.callback.GalnofenCallback;

public interface FacebookSessionCallback extends GalnofenCallback {
    void onFacebookLogin();

    void onFacebookLogout();

    void onFacebookCancelLogin();

    void onFacebookSessionFail(Exception e);
}
