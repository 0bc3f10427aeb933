/*
 * Connects the host plugin framework to the AppDriver SDK. It registers the app with AppDriver
 * from envars, serves offerwall takeovers, forwards mapped app events as completed actions, and
 * reports completed purchases when IAP tracking is on. init and onEnvarsUpdate share
 * currentSiteId, so the AppDriver request is repeated only when the configured site id changes.
 * loadTakeover queues each takeover whose promotion activity it starts, and onResume later reports
 * each queued takeover as dismissed and empties the queue.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.appevent.impl.TrackIapCallback;
import galnofen.android.appevent.impl.TrackIapInfo;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;

import net.jalnedor.appdriver.sdk.AppDriverFactory;
import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;
import net.jalnedor.appdriver.sdk.AppDriverTracker;

/**
 * Appdriver plugin for offerwall takeover
 * 
 * <pre>
 * <b>Available feature(s):</b> offerwall
 * </pre>
 */
@Plugin(preload = true, version = "2.0")
public class AppdriverPlugin extends BasePlugin implements
    EnvarsLifecycleCallback, TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin,
    ActivityLifecycleCallback, AppEventCallback, TrackIapCallback {
 
  private static final String KEY_PROMOTIONID = "promotion_id";
  private static final String KEY_MEDIAID = "mediaId";
  private static final String KEY_DEBUG = "debug";
  private static final String KEY_MODE = "mode";
  private static final String KEY_SITEID = "siteId";
  private static final String KEY_SITEKEY = "siteKey";
  private static final String KEY_REFRESHTIME = "refreshTime";
  private static final String KEY_REFRESHURL = "refreshUrl";
  private static final String KEY_IAPTRACKING = "trackIap";
  private Logger logger = new Logger(AppdriverPlugin.class);
  /**
   * Takeovers whose AppDriver promotion activity has been started and not yet reported as
   * dismissed; loadTakeover fills the list and onResume drains it, and the reference itself is
   * never replaced.
   */
  private AtomicReference<ArrayList<TakeoverRequest>> takeovers = new AtomicReference<ArrayList<TakeoverRequest>>(
      new ArrayList<TakeoverRequest>());
  /**
   * Site id last sent to AppDriver; it starts at 0, which a valid envars site id can never equal,
   * so the first valid init always makes a request.
   */
  private int currentSiteId;

  @Override
  public void init() {
    // A site id of 0 (the default when absent) or a missing key falls through to the
    // RuntimeException below, so the plugin cannot start without both.
    int siteId = getEnvars().optInt(KEY_SITEID, 0);
    String siteKey = getEnvars().optString(KEY_SITEKEY, null);

    if (siteId != 0 && siteKey != null) {
      int mode = getEnvars().optInt(KEY_MODE, -1);
      
      // for specified refresh time & url
      int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
      String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);
      // Refresh is set only when both time and url are present, and it is reapplied on every init
      // whether or not the site id changed.
      if (refreshTime != 0 && refreshUrl != null) {
        AppDriverTracker.setRefresh(refreshTime, refreshUrl);
      }
      
      // request appdriver (only if site id is changed)
      if (currentSiteId != siteId) {
        currentSiteId = siteId;
        
        // debug mode
        if (getEnvars().optBoolean(KEY_DEBUG, false)) {
          AppDriverTracker.setTestMode(true);
          AppDriverTracker.setVerboseMode(true);
        } else {
          AppDriverTracker.setTestMode(false);
          AppDriverTracker.setVerboseMode(false);
        }
        
        // A negative mode (the default -1 when absent) uses the short request; a mode of 0 or more
        // also passes the mode and the device install id.
        if (mode < 0) {
          AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey);
        } else {
          AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey, mode,
              getGalnofenContext().getDeviceId().getInstallId());
        }
      }
    } else {
      throw new RuntimeException("Appdriver Envars error");
    }
  }

  @Override
  public void onEnvarsLoaded() {
  }

  @Override
  public void onEnvarsUpdate() {
    // Repeats the init checks, but an invalid site id or key is ignored here instead of throwing,
    // so currentSiteId and the earlier registration stay as they were.
    int siteId = getEnvars().optInt(KEY_SITEID, 0);
    String siteKey = getEnvars().optString(KEY_SITEKEY, null);

    if (siteId != 0 && siteKey != null) {
      int mode = getEnvars().optInt(KEY_MODE, -1);
      
      // request appdriver (only if site id is changed)
      if (currentSiteId != siteId) {
        currentSiteId = siteId;
        
        // On update only test mode follows the debug flag; verbose mode is left as init set it.
        AppDriverTracker.setTestMode(getEnvars().optBoolean(KEY_DEBUG, false));

        if (mode < 0) {
          AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey);
        } else {
          AppDriverTracker.requestAppDriver(getGalnofenContext().getContext(), siteId, siteKey, mode,
              getGalnofenContext().getDeviceId().getInstallId());
        }
      }
      
      // for refresh timer
      int refreshTime = getEnvars().optInt(KEY_REFRESHTIME, 0);
      String refreshUrl = getEnvars().optString(KEY_REFRESHURL, null);
      // Checked on every valid update, even when the site id is unchanged, so a new refresh time
      // or url is applied on its own.
      if (refreshTime != 0 && refreshUrl != null) {
        AppDriverTracker.setRefresh(refreshTime, refreshUrl);
      }
    }
  }

  @Override
  public void loadTakeover(TakeoverRequest takeoverRequest) {
    // Both ids are read at load time; a mediaId of 0 means the offerwall is not configured and
    // fails the request below.
    int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
    int promotionId = getEnvars().optInt(KEY_PROMOTIONID);
    
    try {
      if (takeoverRequest.getFeature().equals("offerwall")) {
        if (mediaId != 0) {
          AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(takeoverRequest.getTakeoverEvent().getActivity());
          // The promotion id is optional; only positive values go to the layout and later to the
          // intent.
          if (promotionId > 0) {
            promotionLayout.setPromotionId(promotionId);
          }
          promotionLayout.showPromotionView(mediaId, getGalnofenContext().getDeviceId().getInstallId());
          // The layout becomes the custom view, and the load callback fires before any built-in
          // activity starts, so the caller gets the view even when the built-in view is not shown.
          takeoverRequest.getTakeoverResponse().setCustomView(promotionLayout);
          takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());

          // When the response asks for the built-in view, the AppDriver promotion activity is
          // launched with the same media id, install id and optional promotion id. The request is
          // then queued so that onResume can report its dismissal when the host activity returns.
          if (shouldShowTakeover(takeoverRequest)) {
            Intent intent = new Intent(takeoverRequest.getTakeoverEvent().getActivity(), AppDriverFactory.getPromotionClass(takeoverRequest.getTakeoverEvent().getActivity()));
            intent.putExtra("MEDIA_ID", mediaId);
            intent.putExtra("IDENTIFIER", getGalnofenContext().getDeviceId().getInstallId());
            if (promotionId > 0) {
              intent.putExtra("PROMOTION_ID", promotionId);
            }
            takeoverRequest.getTakeoverEvent().getActivity().startActivity(intent);
            takeovers.get().add(takeoverRequest);
          }
        } else {
          GalnofenException e = new GalnofenException("mediaId is 0");
          takeoverRequest.getTakeoverEvent().addException(e);
          takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
        }
      } else {
        GalnofenException e = new GalnofenException("feature is not offerwall");
        takeoverRequest.getTakeoverEvent().addException(e);
        takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
      }
    } catch (Exception e) {
      logger.d(e);
      takeoverRequest.getTakeoverEvent().addException(e);
      takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
    }
  }

  private boolean shouldShowTakeover(TakeoverRequest takeoverRequest) {
    return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
  }
  
  @Override
  public boolean isAvailable(TakeoverRequest takeoverRequest) {
    // An offerwall request is available only with a non-zero media id and while the device is
    // online; loadTakeover repeats the media id check itself.
    boolean available = false;
    if (takeoverRequest.getFeature().equals("offerwall")) {
      int mediaId = getEnvars().optInt(KEY_MEDIAID, 0);
      if (mediaId != 0) {
        if (getGalnofenContext().isOnline()) {
          available = true;
        }
      }
    }
    return available;
  }

  @Override
  public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
    // A request with no feature is treated as an offerwall request, the only feature this plugin
    // serves.
    if (takeoverRequest.getFeature() == null) {
      takeoverRequest.setFeature("offerwall");
    }
    return takeoverRequest;
  }

  
  @Override
  public void onResume(Activity activity) {
    super.onResume(activity);
    //sending dismiss even when the takeover is resumed
    for (TakeoverRequest takeoverRequest : takeovers.get()) {
      takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
    }
    takeovers.get().clear();
  }
  
  @Override
  public void onEvent(String eventName, Map<String, String> args, final Activity activity) {
    // The event name is looked up in the ppa object of envars; a null result means there is no
    // mapping, and the event only logs a warning.
    final String appdriverCode = getPpaCodes(eventName);
    if (appdriverCode != null) {
      logger.d("appdriver actionComplete %s.", appdriverCode);
      // The SDK call is posted to the services handler instead of running on the caller's thread;
      // activity and code are final so the Runnable can capture them.
      getGalnofenServices().getHandler().post(new Runnable(){
        @Override
        public void run() {
          AppDriverTracker.actionComplete(activity, appdriverCode);
        }
      });
    } else {
      logger.w("appdriver reportEvent key: %s mapping not found.", eventName);
    }
  }

  private String getPpaCodes(String key) {
    return new Mappings(getEnvars().optJSONObject("ppa")).map(key);
  }

  @Override
  public void onPurchaseEventRequest(TrackIapInfo trackIapInfo) {
  }

  @Override
  public void onPurchaseEventComplete(TrackIapInfo trackIapInfo) {
    // Completed purchases are reported only when trackIap is true in envars; the price is cast to
    // float for the SDK call.
    if (getEnvars().optBoolean(KEY_IAPTRACKING, false)) {
      AppDriverTracker.paymentComplete(trackIapInfo.getTransactionId(), trackIapInfo.getAppStoreSku(), 
          (float) trackIapInfo.getPrice(), trackIapInfo.getQuantity(), trackIapInfo.getCurrency());
      logger.d("appdriver paymentComplete sent");
    }
  }

  /**
   * Cancelled and failed purchases, and all restore events, make no AppDriver call.
   */
  @Override
  public void onPurchaseEventCancel(TrackIapInfo trackIapInfo) {
  }

  @Override
  public void onPurchaseEventFail(TrackIapInfo trackIapInfo, HashMap<String, String> error) {
  }

  @Override
  public void onRestoreEventRequest() {
  }

  @Override
  public void onRestoreEventComplete(HashMap<String, String> successSkus) {
  }

  @Override
  public void onRestoreEventFail(HashMap<String, String> error) {
  }
}
