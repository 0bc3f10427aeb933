/*
 * Holds one banner request's event name and cargo, plus a size the callback may set during
 * onBannerAdInit so the plugins can read it afterwards.
 */
package galnofen.android.bannerad;

import org.json.JSONObject;

public class BannerAdEvent {
    private final String event;
    private final JSONObject cargo;
    // set by the callbacks at onBannerAdInit
    private volatile BannerSize bannerSize;

    /**
     * The cargo reference is stored as it is, so later changes to that object show through
     * getCargo.
     */
    public BannerAdEvent(String event, JSONObject cargo) {
        this.event = event;
        this.cargo = cargo;
    }

    public String getEvent() {
        return event;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public BannerSize getBannerSize() {
        return bannerSize;
    }

    public void setBannerSize(BannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }
}
