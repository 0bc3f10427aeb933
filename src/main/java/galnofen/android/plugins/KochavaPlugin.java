/*
 * Connects a tracker Feature to the app. init builds it from the envars appId and optional
 * currency, activity resume and pause start and end a session on it, and install referrals go to
 * ReferralCapture. App events are mapped through the envars ppa mappings before they are reported.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kochava.android.tracker.Feature;
import com.kochava.android.tracker.ReferralCapture;

import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

@Plugin(preload = true, version = "1.0")
public class KochavaPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, InstallReferralPlugin, ActivityLifecycleCallback, AppEventCallback {

	private static final Logger LOGGER = new Logger(KochavaPlugin.class);

	private Feature tracker;

	@Override
	public void init() {
	    //Gets appid from envars
		String appId = getEnvars().optString("appId", null);
		String currency = getEnvars().optString("currency", null);
		//Sets whether debug is to be enabled
		boolean isDebugMode = getEnvars().optBoolean("debug", false);
		
		// appId is required. Without it init throws and no tracker is created, which is why the
		// methods below check tracker for null.
		if (appId == null) {
			throw new IllegalArgumentException("invalid appId");
		}
		if (currency == null) {
			tracker = new Feature(getGalnofenContext().getContext(), appId);
		}else {
			tracker = new Feature(getGalnofenContext().getContext(), appId, currency);
		}
		// The debug flag is set through a static call on Feature, not on this tracker instance.
		Feature.setErrorDebug(isDebugMode);
	}

	// ## InstallReferralPlugin
	@Override
	public void onInstall(Context context, Intent intent) {
		// A new ReferralCapture is handed each referral intent directly through onReceive.
		ReferralCapture referrerReceiver = new ReferralCapture();
		referrerReceiver.onReceive(context, intent);
		LOGGER.d("installation referred");
	}

    // ## lifecycle listeners
    @Override
	public void onResume(Activity activity) {
		super.onResume(activity);
		if (tracker != null) {
			tracker.startSession();
		}
	}

	@Override
	public void onPause(Activity activity) {
		super.onPause(activity);
		if (tracker != null) {
			tracker.endSession();
		}
	}

    // ## AppEventCallback
	@Override
	public void onEvent(String key, Map<String, String> data, Activity activity) {
		// Events from a disabled plugin are dropped silently, while null or unmapped keys only log
		// a warning.
		if(this.isEnabled()){
            if (key != null) {
                String reportedKey = getPpaCodes(key);
                if (reportedKey != null) {
                    LOGGER.d("kochava reportEvent %s.", reportedKey);
                    if (tracker != null) {
                        // Each event is reported with an empty string as its data; the data map is
                        // not passed on.
                        tracker.event(reportedKey, "");
                    }
                }else {
                    LOGGER.w("kochava reportEvent key: %s mapping not found.", key);
                }
            }else {
                LOGGER.w("kochava reportEvent key: %s mapping not found.", key);
            }
		}

	}

	private String getPpaCodes(String key) {
		// A missing ppa object is passed to Mappings as null, and a null result from map means
		// there is no mapping.
		return new Mappings(getEnvars().optJSONObject("ppa")).map(key);
	}

}
