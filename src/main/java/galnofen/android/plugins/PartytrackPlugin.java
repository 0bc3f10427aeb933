/*
 * Starts Track from the envars appId and appKey, tagged with the device install id as client_id.
 * It forwards mapped app events, completed purchases when trackIap is set, and install referrals.
 * The other purchase and restore callbacks are left empty.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import it.partytrack.sdk.ReferrerReceiver;
import it.partytrack.sdk.Track;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;

import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class PartytrackPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin,
		AppEventCallback, TrackIapCallback, InstallReferralPlugin {

	private static final String KEY_APPID = "appId";
	private static final String KEY_APPKEY = "appKey";
	private static final String KEY_IAPTRACKING = "trackIap";
	private static final String KEY_DEBUG = "debug";

	private Logger log = new Logger(PartytrackPlugin.class);

	@Override
	public void init() {
		// has only checks that the key is present; optInt below falls back to 0 for an appId that
		// cannot be read as a number.
		if (!getEnvars().has(KEY_APPID)) {
			throw new RuntimeException("appId not found");
		}
		if (!getEnvars().has(KEY_APPKEY)) {
			throw new RuntimeException("appKey not found");
		}
		int appId = getEnvars().optInt(KEY_APPID);
		String appKey = getEnvars().optString(KEY_APPKEY);
		Track.setDebugMode(getEnvars().optBoolean(KEY_DEBUG));
		Track.setOptionalparam("client_id", getGalnofenContext().getDeviceId().getInstallId());
		Track.start(getGalnofenContext().getContext(), appId, appKey);
	}

	private Object getPpaCodes(String key) {
		// Looks up key in ppa.mappings and falls back to ppa._ when the key is missing or null.
		// With {"_":7,"mappings":{"buy":3}}, "buy" gives 3 and "open" gives 7. If ppa is missing
		// the exception leaves null, but if only mappings is missing the default is still returned
		// because it is read first.
		Object ppaCode = null;
		try {
			ppaCode = getEnvars().getJSONObject("ppa").opt("_");
			JSONObject mappings = getEnvars().getJSONObject("ppa").getJSONObject("mappings");
			if (!mappings.isNull(key)) {
				ppaCode = mappings.get(key);
			}
		} catch (Exception e) {
			// do nothing
		}
		return ppaCode;
	}

	@Override
	public void onEvent(String key, Map<String, String> args, Activity activity) {
		Object uniqueKey = getPpaCodes(key);
		if (uniqueKey != null) {
			log.d("Partytrack reportEvent %s.", uniqueKey);
			// Integer codes use the numeric event call; any other value is cast to String, so a
			// mapped code must be an integer or a string.
			if (uniqueKey instanceof Integer) {
				Track.event((Integer) uniqueKey);
			}else {
				Track.event((String) uniqueKey);
			}
		}else {
			log.w("Partytrack reportEvent key: %s mapping not found.", key);
		}
	}

	@Override
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
		// do nothing
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
		// Purchases are reported only when trackIap is true, and the price is narrowed to float
		// for Track.payment.
		if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
			Track.payment(trackIapInfo.getAppStoreProductTitle(), (float) trackIapInfo.getPrice(), trackIapInfo.getCurrency(), trackIapInfo.getQuantity());
			log.d("PartyTrack payment sent");
		}
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
		// do nothing
	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> response) {
		// do nothing
	}

	@Override
	public void onRestoreEventRequest() {
		// do nothing
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> response) {
		// do nothing
	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> response) {
		// do nothing
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// A fresh ReferrerReceiver is handed the install intent directly through onReceive.
		ReferrerReceiver receiver = new ReferrerReceiver();
		receiver.onReceive(context, intent);
		log.d("PartyTrack Install sent");
	}

}
