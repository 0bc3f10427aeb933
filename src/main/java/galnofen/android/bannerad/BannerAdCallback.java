/*
 * Follows one BannerAdEvent through its lifecycle: init before any plugin is asked, then load or
 * fail, and dismiss. BannerAds makes these calls.
 */
package galnofen.android.bannerad;

import galnofen.android.GalnofenException;
import galnofen.android.core.callback.GalnofenCallback;

public interface BannerAdCallback extends GalnofenCallback {
    void onBannerAdInit(BannerAdEvent bannerAdEvent);

    void onBannerAdLoad(BannerAdEvent bannerAdEvent, BannerAdResponse bannerAdResponse);

    void onBannerAdDismiss(BannerAdEvent bannerAdEvent);

    void onBannerAdFail(BannerAdEvent bannerAdEvent, GalnofenException e);
}
