package galnofen.android.bannerad;

import android.app.Activity;

import galnofen.android.Galnofen;
import galnofen.android.GalnofenException;
import galnofen.android.core.callback.CallbackCenter;

import org.json.JSONObject;

public class BannerAds {

    // onBannerAdInit lets the callbacks set the size; then a banner ad plugin would load the ad, but none exists.
    public static void loadBannerAd(String name, JSONObject cargo, Activity activity) {
        CallbackCenter callbackCenter = Galnofen.getInstance().getGalnofenServices().getCallbackCenter();
        BannerAdCallback callback = (BannerAdCallback) callbackCenter.getCallback(BannerAdCallback.class,
                callbackCenter.getChannel(name), callbackCenter.getChannelManager().getDefaultChannel(),
                callbackCenter.getChannelManager().getSystemChannel());
        BannerAdEvent event = new BannerAdEvent(name, cargo);
        callback.onBannerAdInit(event);
        callback.onBannerAdFail(event, new GalnofenException("no banner ad provider"));
    }
}
