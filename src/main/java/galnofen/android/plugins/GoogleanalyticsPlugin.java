/*
 * Reports app usage to Google Analytics through a Tracker built at init from the "trackingId"
 * envar. init throws a RuntimeException without that key. Any error during tracker setup is only
 * logged and leaves the tracker null, after which the tracker-based calls are skipped. Envars
 * loads and updates reapply the debug, opt-out, dispatch-period and sample-rate settings. Activity
 * start sends a screen view named after the activity class, stop sends an empty event flagged as a
 * session start, and destroy dispatches queued hits; app events, completed purchases (when
 * "trackIap" is set) and install referrals are forwarded to GA as well.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.analytics.tracking.android.CampaignTrackingReceiver;
import com.google.analytics.tracking.android.ExceptionReporter;
import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.analytics.tracking.android.Transaction;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.AppSessionCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

@Plugin(preload = true, version = "2.0")
public class GoogleanalyticsPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin,
		EnvarsLifecycleCallback, ActivityLifecycleCallback, InstallReferralPlugin, TrackIapCallback, AppEventCallback,
		AppSessionCallback {

	/**
	 * Envars key for the tracker's sample rate, read as a double.
	 */
	public static final String GA_SAMPLE_RATE = "sampleRate";
	private static final String GA_TRACKING_ID = "trackingId";
	public static final Logger log = new Logger(GoogleanalyticsPlugin.class);

	/**
	 * Null until prepareTracker finishes without error; every use checks it first.
	 */
	private Tracker tracker;

	public GoogleanalyticsPlugin() {

	}

	@Override
	public void init() {
		if (!getEnvars().has(GA_TRACKING_ID)) {
			throw new RuntimeException(
					"Envars does not contarin tracking id, can not init google analytics plugin");
		}
		prepareTracker();
	}

	/**
	 * The tracker gets the package's label as its app name and the package version name as its
	 * version. With "trackUncaughtExceptions" set, the current default handler is wrapped in an
	 * ExceptionReporter and installed in its place. The field is assigned only after all of this
	 * succeeds, and onEnvarsChange runs outside the try so current settings are applied even
	 * though it does nothing while the tracker is null.
	 */
	private void prepareTracker() {
		try{
		GoogleAnalytics gaInstanse = GoogleAnalytics
				.getInstance(getGalnofenContext().getContext()
						.getApplicationContext());
		Tracker tracker = gaInstanse.getTracker(getEnvars().optString(
				GA_TRACKING_ID));
		String applicationName = getApplicationName();
		if (applicationName != null) {
			tracker.setAppName(applicationName);
		}
		tracker.setAppVersion(getGalnofenContext().getPackageVersionName());
		if (getEnvars().optBoolean("trackUncaughtExceptions", false)) {
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new ExceptionReporter(
					tracker, GAServiceManager.getInstance(),
					Thread.getDefaultUncaughtExceptionHandler(),
					getGalnofenContext().getContext());
			Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		}
		this.tracker = tracker;
		}catch(Throwable e){
			log.d(e);
		}
		onEnvarsChange();
	}

	/**
	 * Returns the package's application label, or null when the package manager cannot find this
	 * package.
	 */
	private String getApplicationName() {
		PackageManager pm = getGalnofenContext().getContext()
				.getApplicationContext().getPackageManager();
		ApplicationInfo ai;
		try {
			ai = pm.getApplicationInfo(getGalnofenContext().getContext()
					.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			ai = null;
		}
		return (String) (ai != null ? pm
				.getApplicationLabel(ai) : null);
	}

	@Override
	public void onEnvarsUpdate() {
		onEnvarsChange();
	}

	@Override
	public void onEnvarsLoaded() {
		onEnvarsChange();
	}

	/**
	 * Uses the shared GoogleAnalytics instance. "debug" and "optOut" default to false, so removing
	 * them resets those settings, while "dispatchInterval" and "sampleRate" are applied only when
	 * present, so removing them keeps the previous values.
	 */
	private void onEnvarsChange() {
		if (tracker != null) {
			GoogleAnalytics gaInstanse = GoogleAnalytics
					.getInstance(getGalnofenContext().getContext()
							.getApplicationContext());

			gaInstanse.setDebug(getEnvars().optBoolean("debug", false));
			gaInstanse.setAppOptOut(getEnvars().optBoolean("optOut", false));

			if (getEnvars().has("dispatchInterval")) {
				GAServiceManager.getInstance().setDispatchPeriod(
						getEnvars().optInt("dispatchInterval"));
			}

			if (getEnvars().has(GA_SAMPLE_RATE)) {
				tracker.setSampleRate(getEnvars().optDouble(GA_SAMPLE_RATE));
			}
		}
	}

	@Override
	public void onInstall(Context context, Intent intent) {
		// Hands the install referral intent to GA's campaign receiver by calling its onReceive
		// directly.
		final CampaignTrackingReceiver campaignTrackingReceiver = new CampaignTrackingReceiver();
		campaignTrackingReceiver.onReceive(context, intent);
		log.d("Google Analytics: install referral received");
	}

	public void sendEvents(String category, String action, String label,
			Long value) {
		if (tracker != null) {
			tracker.sendEvent(category, action, label, value);
		}
	}

	private void sendTime(String category, long intervalInMilliseconds,
			String name, String label) {
		if (tracker != null) {
			tracker.sendTiming(category, intervalInMilliseconds, name, label);
		}
	}

	private void sendSocial(String network, String action, String target) {

		if (tracker != null) {
			tracker.sendSocial(network, action, target);
		}
	}

	private void setCustomDimensionsAndMetrics(Map<Integer, String> dimensions,
			Map<Integer, Long> metrics) {
		if (tracker != null) {
			tracker.setCustomDimensionsAndMetrics(dimensions, metrics);
		}
	}

	public void sendView(String appScreen) {

		if (tracker != null) {
			tracker.sendView(appScreen);
		}
	}

	// OVERRIDES TrackIapCallback

	@Override
	public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
	}

	@Override
	public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {

		if (tracker != null && getEnvars().optBoolean("trackIap", false)) {
			// Amounts are converted to micros and truncated by the long cast; a price of 2.5
			// becomes 2500000. The same price is used for the transaction revenue and the item's
			// unit price.
			Transaction transaction = new Transaction.Builder(
					trackIapInfo.getTransactionId(),
					(long) (trackIapInfo.getPrice() * 1e6))
					.setShippingCostInMicros(
							(long) (trackIapInfo.getShippingCost() * 1e6))
					.setTotalTaxInMicros((long) (trackIapInfo.getTax() * 1e6))
					.build();

			Transaction.Item.Builder itemBuilder = new Transaction.Item.Builder(
					trackIapInfo.getAppStoreSku(),
					trackIapInfo.getAppStoreProductTitle(),
					(long) (trackIapInfo.getPrice() * 1e6),
					trackIapInfo.getQuantity());
			// The category is optional and set only when present.
			if (trackIapInfo.getCategory() != null) {
				itemBuilder.setProductCategory(trackIapInfo.getCategory());
			}

			transaction.addItem(itemBuilder.build());
			tracker.sendTransaction(transaction);
			log.d("transaction sent");
		}
	}

	@Override
	public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {

	}

	@Override
	public void onPurchaseEventFail(TrackIapInfo trackIapInfo,
			HashMap<String, String> error) {

	}

	@Override
	public void onRestoreEventRequest() {
	}

	@Override
	public void onRestoreEventComplete(HashMap<String, String> params) {

	}

	@Override
	public void onRestoreEventFail(HashMap<String, String> error) {

	}

	@Override
	public void onNewSessionStart() {

	}

	@Override
	public void onEvent(String key, Map<String, String> params, Activity activity) {
		// With a null key nothing is sent, although the "event reported" line is still logged.
		if (key != null) {
			if (params != null) {
				// Each param name is looked up through mappings built from the "dimensions" and
				// "metrics" envars objects; a non-null result must parse as an integer index. If a
				// dimension lookup returns "3" for a param whose value is "7", dimension 3 is set
				// to "7". A metric value must also parse as a long, or that metric is logged as
				// invalid and skipped.
				final Mappings dMappings = new Mappings(getEnvars()
						.optJSONObject("dimensions"));
				final Mappings mMappings = new Mappings(getEnvars()
						.optJSONObject("metrics"));

				final Map<Integer, String> dimensions = new HashMap<Integer, String>();
				final Map<Integer, Long> metrics = new HashMap<Integer, Long>();
				for (final String pKey : params.keySet()) {
					final String dIndexStr = dMappings.map(pKey);
					final String mIndexStr = mMappings.map(pKey);
					if (dIndexStr != null) {
						try {
							final Integer dIndex = Integer.parseInt(dIndexStr);
							dimensions.put(dIndex, params.get(pKey));
						} catch (Exception e) {
							log.e("invalid dimension : " + pKey);
						}
					}
					if (mIndexStr != null) {
						try {
							final Integer mIndex = Integer.parseInt(mIndexStr);
							metrics.put(mIndex,
									Long.parseLong(params.get(pKey)));
						} catch (Exception e) {
							log.e("invalid metric : " + pKey);
						}
					}
					// Runs after each param with the maps accumulated so far, so the last call
					// carries every mapped value before the event is sent.
					setCustomDimensionsAndMetrics(dimensions, metrics);
				}
			}
			// The event key is used as category, action and label, with no value.
			sendEvents(key, key, key, null);
		}
		log.d("Google Analytics : event reported");
	}

	@Override
	public void onStart(Activity activity) {
		sendView(activity.getClass().getSimpleName());
	}

	@Override
	public void onStop(Activity activity) {
		if (tracker != null) {
			// Flags the next hit as a session start and sends an empty event to carry that flag.
			tracker.setStartSession(true);
			tracker.sendEvent("", "", "", null);
		}
	}

	@Override
	public void onDestroy(Activity activity) {
		// Forces queued hits to be dispatched, whether or not a tracker exists.
		GAServiceManager.getInstance().dispatch();
	}
}
