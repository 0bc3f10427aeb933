/*
 * Receives a NewAppVersion when the SDK finds a newer version of the app.
 */
package galnofen.android.appversioncheck;

import galnofen.android.core.callback.GalnofenCallback;

public interface AppVersionCallback extends GalnofenCallback {
    public void onNewAppVersionAvailable(NewAppVersion newAppVersion);
}
