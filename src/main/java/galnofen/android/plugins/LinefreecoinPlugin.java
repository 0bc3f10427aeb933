/*
 * Hooks the LINE free-coin SDK into the plugin lifecycle. Init only toggles SDK logging from the
 * debug envar. Each onStart starts the tracker for the activity and sends an install event.
 * Install referral intents are passed to the SDK's own receiver.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.naver.line.freecoin.sdk.LineFreeCoinReceiver;
import jp.naver.line.freecoin.sdk.LineTracker;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

@Plugin(preload = true, version = "1.0")
public class LinefreecoinPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, InstallReferralPlugin {

    private static final Logger logger = new Logger(LinefreecoinPlugin.class);

    @Override
    public void init() {
        // Logging stays off when the debug envar is absent.
        LineTracker.showLog(getEnvars().optBoolean("debug", false));
    }

    @Override
    public void onStart(Activity activity) {
        LineTracker.startTracker(activity);
        LineTracker.getInstance().sendInstallEvent();
        logger.d("install event sent");
    }

    // ## InstallReferralPlugin
    @Override
    public void onInstall(Context context, Intent intent) {
        // The receiver is created and called directly rather than registered, so it handles only
        // the intent passed to onInstall.
        LineFreeCoinReceiver lineFreeCoinReceiver = new LineFreeCoinReceiver();
        lineFreeCoinReceiver.onReceive(context, intent);
        logger.d("installation referred");
    }
}
