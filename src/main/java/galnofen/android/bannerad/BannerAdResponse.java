/*
 * A plain holder for the View a plugin produced for a banner, delivered together with
 * onBannerAdLoad.
 */
package galnofen.android.bannerad;

import android.view.View;

public class BannerAdResponse {
    private View bannerAdView;

    public View getBannerAdView() {
        return bannerAdView;
    }

    public void setBannerAdView(View bannerAdView) {
        this.bannerAdView = bannerAdView;
    }
}
