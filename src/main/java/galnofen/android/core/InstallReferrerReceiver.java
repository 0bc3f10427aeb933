package galnofen.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

/**
 * Hands the INSTALL_REFERRER broadcast to every loaded InstallReferralPlugin.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    private static final Logger log = new Logger(InstallReferrerReceiver.class);

    @Override
    public void onReceive(Context context, Intent intent) {
        Galnofen.init(context);
        for (InstallReferralPlugin plugin : Galnofen.getInstance().getPluginManager().getPlugins(InstallReferralPlugin.class)) {
            try {
                plugin.onInstall(context, intent);
            } catch (Throwable t) {
                log.e(plugin.getClass().getSimpleName() + " onInstall failed", t);
            }
        }
    }
}
