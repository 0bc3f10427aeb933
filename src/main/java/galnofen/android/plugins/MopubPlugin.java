/*
 * Serves banner ads through MoPub. init checks that the envars hold an adUnitId. Each loadBannerAd
 * call builds a new MoPubView for the given activity, loads it, and turns its listener events into
 * BannerAdCallback calls tagged with the requesting event. A loaded view is handed back inside a
 * BannerAdResponse.
 */
package galnofen.android.plugins;

import android.app.Activity;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.android.bannerad.impl.plugin.interfaces.BannerAdPlugin;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

// Banners from MoPub: a MoPubView per load, with the envars' adUnitId.
@Plugin(preload = true, version = "1.0")
public class MopubPlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin, BannerAdPlugin {

	private static final Logger log = new Logger(MopubPlugin.class);

	private static final String KEY_AD_UNIT_ID = "adUnitId";

	@Override
	public void init() {
		// A missing adUnitId makes init throw IllegalArgumentException, so misconfiguration
		// surfaces at init rather than at the first banner request.
		if(getEnvars().optString(KEY_AD_UNIT_ID, null) == null) {
			throw new IllegalArgumentException("invalid adUnitId");
		}
	}

	@Override
	public void loadBannerAd(final BannerAdEvent bannerAdEvent, Activity activity, final BannerAdCallback callback) {
		MoPubView moPubView = new MoPubView(activity);
		// Read again on every load, so envars replaced through setEnvars after init take effect;
		// the key is not checked again here.
		moPubView.setAdUnitId(getEnvars().optString(KEY_AD_UNIT_ID));
		moPubView.setBannerAdListener(new MoPubView.BannerAdListener() {
			@Override
			public void onBannerLoaded(MoPubView banner) {
				BannerAdResponse bannerAdResponse = new BannerAdResponse();
				bannerAdResponse.setBannerAdView(banner);
				callback.onBannerAdLoad(bannerAdEvent, bannerAdResponse);
			}

			@Override
			public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
				log.d("%s: banner failed %s", bannerAdEvent.getEvent(), errorCode);
				// The MoPub error code's string form becomes the exception message, so a null code
				// gives "null".
				callback.onBannerAdFail(bannerAdEvent, new GalnofenException(String.valueOf(errorCode)));
			}

			// The collapse of an expanded banner is reported to the caller as a dismiss.
			@Override
			public void onBannerCollapsed(MoPubView banner) {
				callback.onBannerAdDismiss(bannerAdEvent);
			}
		});
		// The listener is attached before loadAd so that no load result is missed.
		moPubView.loadAd();
	}
}
