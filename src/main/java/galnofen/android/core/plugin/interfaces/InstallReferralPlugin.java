/*
 * Plugin capability that is notified of an install and given the Context and Intent that carried
 * it.
 */
package galnofen.android.core.plugin.interfaces;

import android.content.Context;
import android.content.Intent;

public interface InstallReferralPlugin {
    void onInstall(Context context, Intent intent);
}
