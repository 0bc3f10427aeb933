/*
 * Takeover plugin that plays AdColony V4VC video for "video" takeover requests. init checks that
 * the library is present, reads appId and zoneId from the envars, and configures the SDK at once
 * if a current activity exists. Otherwise onCreate or loadTakeover configure it through
 * initAdcolony, which acts only while online and only once. loadTakeover reports the load, then
 * shows the video through an AdColonyVideoProxy that dismisses the takeover on finish, or reports
 * failure. Resume and pause are forwarded to AdColony.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.jirbo.adcolony.AdColonyVideoListener;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

/**
 * AdColony Plugin
 */
@Plugin(preload = true, version = "2.1")
public class AdcolonyPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback {

    private static Logger log = new Logger(AdcolonyPlugin.class);
    private String appid;
    private String zoneid;
    /**
     * Set only in init after appId parsing succeeds; isAvailable depends on it.
     */
    private boolean isAdcolonyReady =false;
    /**
     * Created in init and replaced on each built-in show in loadTakeover; isAvailable asks it
     * whether a video is ready.
     */
    private AdColonyVideoAd adColonyVideoAd;


    public void init() {
        try{
            // Loading with initialize set to false only checks that the class exists, and any
            // Throwable becomes a RuntimeException that aborts init.
            Class.forName("com.jirbo.adcolony.AdColony",false,getClass().getClassLoader());
        }catch(Throwable throwable){
            throw new RuntimeException("[AdcolonyPlugin] lib not found");
        }
        appid = getEnvars().optString("appId");
        // optString returns an empty string for a missing key, so an absent appId aborts init
        // before the ready flag is set.
        if (appid.equals("")) {
            throw new RuntimeException("[AdcolonyPlugin]Parse Envars Error");
        }
        zoneid = getEnvars().optString("zoneId");
        isAdcolonyReady = true;

        // Each link of the lookup chain is null-checked, so without a current activity
        // configuration is deferred to onCreate or loadTakeover.
        if(getGalnofenServices()!=null && getGalnofenServices().getActivityLifecycleHandler() !=null
                && getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity() !=null){
            initAdcolony(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
        }
        adColonyVideoAd = new AdColonyVideoAd(zoneid);
    }

    public void loadTakeover(final TakeoverRequest takeoverRequest) {
        // Requests for any other feature fail at once; setDefaultValues fills in "video" when no
        // feature is set.
        if (takeoverRequest.getFeature().equals("video")) {
            final String event = takeoverRequest.getTakeoverEvent().getEvent();
            Activity act = takeoverRequest.getTakeoverEvent().getActivity();

            initAdcolony(act);

            // The load is reported before readiness is checked, so onTakeoverLoad can be followed
            // by onTakeoverFail.
            takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
            if (takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
                if (zoneid != null) {
                    adColonyVideoAd = new AdColonyVideoAd(zoneid);
                    if(adColonyVideoAd.isReady()) {
                        // The proxy carries this request so that finishing the video can dismiss
                        // its takeover.
                        adColonyVideoAd.showV4VC(new AdColonyVideoProxy(takeoverRequest));
                    }else{
                        final String msg = "AdColony is not ready";
                        log.w(msg);
                        final GalnofenException e = new GalnofenException(msg);
                        // The exception is recorded on the event as well as passed to the failure
                        // callback.
                        takeoverRequest.getTakeoverEvent().addException(e);
                        takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
                    }
                } else {
                    final String msg = "No event " + event;
                    log.w(msg);
                    final GalnofenException e = new GalnofenException(msg);
                    takeoverRequest.getTakeoverEvent().addException(e);
                    takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
                }
            } else {
                // When the response declines the built-in view, failure is reported without adding
                // the exception to the event.
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
            }
        } else {
            final GalnofenException e = new GalnofenException("feature is not video");
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
        }
    }

    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // Short-circuit order matters: if init never succeeded, isAdcolonyReady is false and
        // adColonyVideoAd.isReady is never reached.
        return takeoverRequest.getFeature().equals("video") && getGalnofenContext().isOnline() && isAdcolonyReady && adColonyVideoAd.isReady();
    }

    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        if (takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("video");
        }
        return takeoverRequest;
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstance) {
        // AdColony is configured before the base class handles creation.
        initAdcolony(activity);
        super.onCreate(activity, savedInstance);
    }

    private void initAdcolony(Activity act) {
        if (getGalnofenContext().isOnline()) {
            String[] appidwithzoneids = new String[2];
            // The isConfigured guard makes repeated calls from init, onCreate and loadTakeover
            // no-ops after the first successful configure. The array holds the app id, then the
            // zone id.
            if (!AdColony.isConfigured()) {
                appidwithzoneids[0] = appid;
                appidwithzoneids[1] = zoneid;
                AdColony.setDeviceID(getGalnofenContext().getDeviceId().getInstallId());
                // Options are comma-joined; for example, version name 1.0, store s and skippable
                // set give "version:1.0,store:s,skippable".
                String clientOptions = "version:"+getGalnofenContext().getPackageVersionName();

                final String store = getAppStoreNameFromHeader();
                if (store != null && store.length() > 0) {
                    clientOptions += ",store:" + store;
                } else {
                    // A missing store aborts before configure, so the SDK stays unconfigured and a
                    // later call tries again.
                    throw new RuntimeException("Store cannot be found");
                }

                if (getEnvars().optBoolean("skippable")) {
                    clientOptions += ",skippable";
                }
                AdColony.configure(act, clientOptions, appidwithzoneids);
                // Non-tablet devices have the activity locked to portrait.
                if (!AdColony.isTablet()) {
                    act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                // Registered as the V4VC listener with no request attached; V4VC results are only
                // logged.
                AdColony.addV4VCListener(new AdColonyVideoProxy(null));
            }
        }
    }


    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        // AdColony is resumed after the base class, and on pause it is paused after the base class
        // too.
        AdColony.resume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        AdColony.pause();
    }

    private String getAppStoreNameFromHeader() {
        String appStore = null;
        try {
            // Reads app.appStore from the current API session. Any failure along the chain is
            // logged and yields null, which initAdcolony treats as a missing store.
            appStore = JsonHelper.traverse(getGalnofenServices().getApiManager().getApiSessionManager().getApiSession().getSession(), "app", "appStore").asString();
        } catch (Exception e) {
            log.d(e);
        }
        return appStore;
    }

    /**
     * Bridges AdColony callbacks to one takeover request: start and V4VC results are only logged,
     * and finish dismisses the request's takeover.
     */
    private class AdColonyVideoProxy implements AdColonyV4VCListener, AdColonyVideoListener {
        TakeoverRequest proxyTakeoverRequest;

        public AdColonyVideoProxy(TakeoverRequest proxyTakeoverRequest) {
            this.proxyTakeoverRequest = proxyTakeoverRequest;
        }

        public void onV4VCResult(boolean success, String name, int amount) {
            log.d("success=" + success + " earned="+amount);
        }

        @Override
        public void onAdColonyVideoStarted() {
            log.d("Video Started");
        }

        @Override
        public void onAdColonyVideoFinished() {
            log.d("Video Finished");
            proxyTakeoverRequest.getCallback().onTakeoverDismiss(proxyTakeoverRequest.getTakeoverEvent());
        }
    }
}
