package galnofen.android.bannerad.impl.plugin.interfaces;

import android.app.Activity;

import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;

public interface BannerAdPlugin {
    // answers onBannerAdLoad with the ad's view, or onBannerAdFail; onBannerAdDismiss when the ad the banner opened closes
    void loadBannerAd(BannerAdEvent bannerAdEvent, Activity activity, BannerAdCallback callback);
}
