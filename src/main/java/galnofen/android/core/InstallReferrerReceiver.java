package galnofen.android.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import galnofen.android.Galnofen;

/**
 * Hands the INSTALL_REFERRER broadcast to every InstallReferralPlugin, also those that load after it.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Galnofen.init(context);
        Galnofen.getInstance().getPluginManager().onInstallReferrer(intent);
    }
}
