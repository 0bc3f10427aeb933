/*
 * Connects the plugin framework to the monetization and advertiser SDKs. It sets both SDKs up from
 * the plugin's envars, opens and ends SDK sessions with the activity lifecycle, turns redeemed
 * currency into product messages, shows the featured-offer dialog or web offer wall as takeovers,
 * and reports app events as integer action codes. The isActive flag makes init's body run once,
 * until onDestroy releases the SDKs and clears it. checkMessages and loadTakeover both call init
 * first. Shown takeovers wait in a TakeoverObserver queue, so each SDK completion or failure
 * resolves the oldest waiting request.
 */
package galnofen.android.plugins;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.nativex.advertiser.AdvertiserManager;
import com.nativex.advertiser.ReferralReceiver;
import com.nativex.monetization.ApplicationInputs;
import com.nativex.monetization.MonetizationManager;
import com.nativex.monetization.business.Balance;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerV1;
import com.nativex.monetization.listeners.OnSDKResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import galnofen.android.GalnofenException;
import galnofen.android.appevent.AppEventCallback;
import galnofen.android.core.messages.MessageRouter;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.ActivityLifecycleCallback;
import galnofen.android.core.plugin.interfaces.InstallReferralPlugin;
import galnofen.android.core.plugin.interfaces.MessagesPlugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;
import galnofen.android.util.Mappings;
import galnofen.android.virtualstore.impl.message.ProductMessageFactory;

import org.json.JSONObject;

@Plugin(preload=true, version="1.3")
public class W3iPlugin extends BasePlugin implements TakeoverPlugin, MessagesPlugin, 
												InstallReferralPlugin, galnofen.android.core.plugin.interfaces.Plugin, ActivityLifecycleCallback, AppEventCallback  {
	
    private static final Logger log = new Logger(W3iPlugin.class);
    
    /**
     * While true, checkMessages skips both init and currency redemption.
     */
    private boolean ignoreMessage = false;
    
    /**
     * True from the end of init until onDestroy; isAvailable reports false whenever it is clear.
     */
    private AtomicBoolean isActive = new AtomicBoolean(false);
    
    /**
     * One shared observer; init registers it as the SDK result listener, and loadTakeover feeds it
     * the requests it has shown.
     */
    private TakeoverObserver takeoverObserver = new TakeoverObserver();
    
    /**
     * Keeps shown takeover requests in display order and resolves the head request when the SDK
     * reports a terminal result for an offer-wall or featured type.
     */
    public class TakeoverObserver implements OnSDKResult {
        List<TakeoverRequest> takeoverRequests = new ArrayList<TakeoverRequest>();
        @Override
        public void onResult(SDKResult result, Integer resultType) {

            // Results that arrive while nothing is queued are dropped, for example results from
            // SDK actions that loadTakeover did not start.
            if (!takeoverRequests.isEmpty()){
                // Only these four result types belong to takeovers; any other type leaves the
                // queue unchanged.
                if(resultType.intValue() == SDKResult.TYPE_NATIVE_OFFERWALL
                        || resultType.intValue() == SDKResult.TYPE_WEB_OFFERWALL
                        || resultType.intValue() == SDKResult.TYPE_FEATURED_ALERT
                        || resultType.intValue() == SDKResult.TYPE_FEATURED_INTERSTITIAL){
                    // Both terminal cases remove the head, so the next result matches the next
                    // request. For example, with A then B queued, a complete result dismisses A
                    // and a later failure fails B. Other results keep the head waiting.
                    switch (result) {
                        case ACTION_COMPLETE:
                            takeoverRequests.get(0).getCallback().onTakeoverDismiss(takeoverRequests.get(0).getTakeoverEvent());
                            takeoverRequests.remove(0);
                            break;
                        case ACTION_FAILED:
                            takeoverRequests.get(0).getCallback().onTakeoverFail(takeoverRequests.get(0).getTakeoverEvent(), new GalnofenException("Takeover Failed"));
                            takeoverRequests.remove(0);
                            break;
                        default:
                            break;
                    }
                }
            }
       }

        /**
         * Called right after the show call in loadTakeover, so the queue order follows the order
         * takeovers were shown.
         */
        public void add (TakeoverRequest takeoverRequest){
            takeoverRequests.add(takeoverRequest);
        }
    }

    @Override
    public void init() {
        if(!isActive.get()){
            // The activity can be null early on; the advertiser setup is then skipped, but
            // monetization setup below still runs with the application context.
            Activity activity = getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity();
            if(activity != null) {
                boolean enableDebug = getEnvars().optBoolean("debug", false);
                // AdvertiserManager is only initialized when an appId is configured
                if (getEnvars().has("appId")){
                    AdvertiserManager.initialize(activity, enableDebug);
                    // optInt yields 0 when appId is not numeric.
                    AdvertiserManager.appWasRun(getEnvars().optInt("appId"));
                }
            }

            // Without an appId the inputs stay empty and MonetizationManager is neither
            // initialized nor given the listener.
            ApplicationInputs inputs = new ApplicationInputs();
            if (getEnvars().has("appId")) {
                inputs.setAppId(getEnvars().optInt("appId"));
                inputs.setApplicationName(getEnvars().optString("applicationName"));
                inputs.setPackageName(getGalnofenContext().getContext().getPackageName());
                inputs.setPublisherUserId(getEnvars().optString("publisherId"));
                
                
                MonetizationManager.initialize(getGalnofenContext().getContext(), inputs);

                MonetizationManager.enableLogging(getEnvars().optBoolean("debug", false));
                // Registered after initialize so takeover results reach the observer queue.
                MonetizationManager.setSDKResultListener(takeoverObserver);
            }
            // Set even when appId is missing, so later calls skip setup until onDestroy clears the
            // flag.
            isActive.set(true);
            
        }
    }

    @Override
    public void checkMessages() {
        if(!ignoreMessage) {
        	init();

        	 // The listener receives one Balance per redeemed amount; each one is routed as its
        	 // own product message.
        	 MonetizationManager.redeemCurrency(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity(), new CurrencyListenerV1() {
                 @Override
                 public void onRedeem(List<Balance> balances) {
                 	if (balances != null){
                 		for (int i=0; i<balances.size(); i++){
                 			// Every balance maps to the same product taken from envars
                 			// rewards.offerwall.defaultProductId. For example, amounts "5" and
                 			// "10" yield two messages for that product, with 5 and 10.
                 			String productId = JsonHelper.traverse(W3iPlugin.this.getEnvars(), "rewards", "offerwall","defaultProductId").asString(null);
                 			if (productId != null){
	                     		// A balance amount that is not an integer string makes parseInt
	                     		// throw NumberFormatException, which leaves onRedeem early.
	                     		JSONObject msgData = ProductMessageFactory.createProductMessageJson(productId, Integer.parseInt(balances.get(i).getAmount()), null, "w3i");                        
	                            MessageRouter.routeMessage(msgData, getGalnofenServices().getMessageHandlerRegistry());
                                log.d("w3i point ok ... adding %d", Integer.parseInt(balances.get(i).getAmount()));
                 			}
                 			else {
                 				log.d("productId not found");
                 			}
                 		}
                 	}
                 	log.d("w3i message received.");
                 }
                 },false);
        	 
            log.d("w3i message requested.");
        }
    }

    /**
     * Only "featured" and "offerwall" are handled. onTakeoverLoad fires before the show decision,
     * so a request can be loaded and then fail. Any exception, including one from a null feature,
     * is recorded on the event and reported as a failure.
     */
    @Override
    public void loadTakeover (TakeoverRequest takeoverRequest){
        try {
        	init();
            if (takeoverRequest.getFeature().equals("featured") || takeoverRequest.getFeature().equals("offerwall")) {
                takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
                // When the response does not ask for the built-in view, nothing is shown or queued
                // and the request fails straight away.
                if (shouldShowTakeover(takeoverRequest)) {
                    if (takeoverRequest.getFeature().equals("featured")) {
                        MonetizationManager.showFeaturedOfferDialog(takeoverRequest.getTakeoverEvent().getActivity());
                    } else {
                        MonetizationManager.showWebOfferWall();
                    }
                    // Queued only after a show call, so the observer resolves it from the SDK
                    // result of that dialog or wall.
                    takeoverObserver.add(takeoverRequest);
                } else {
                    takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException("Takeover is not shown"));
                }
            } else {
                GalnofenException e = new GalnofenException("feature is not featured or offerwall");
                takeoverRequest.getTakeoverEvent().addException(e);
                takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
            }
        }catch(Exception e){
            takeoverRequest.getTakeoverEvent().addException(e);
            takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), new GalnofenException(e));
        }
    }

    private boolean shouldShowTakeover(TakeoverRequest takeoverRequest){
    	// Rests only on the response's built-in-view flag.
    	return takeoverRequest.getTakeoverResponse().isShowBuiltInView();
    }
    
    @Override
    public boolean isAvailable(TakeoverRequest takeoverRequest) {
        // All three must hold: a supported feature, an online context and an initialized plugin.
        return ((takeoverRequest.getFeature().equals("featured") || takeoverRequest.getFeature().equals("offerwall"))
        		&& getGalnofenContext().isOnline() && isActive.get());
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstance) {
        // init runs before createSession so the SDK is set up before a session opens.
        this.init();
        MonetizationManager.createSession();
    }

    @Override
    public void onResume(Activity activity) {
    	// Opens a new session each time the activity resumes, matching endSession in onPause, then
    	// redeems any pending currency.
    	MonetizationManager.createSession();
        checkMessages();
        
    }

    @Override
    public void onPause(Activity activity) {
        MonetizationManager.endSession();
    }

    @Override
    public void onDestroy(Activity activity) {
        // Only releases SDKs that init set up; clearing the flag lets the next init set them up
        // again.
        if(isActive.get()){
            AdvertiserManager.release();
            MonetizationManager.release();
            isActive.set(false);
        }
    }

    @Override
    public void onInstall(Context context, Intent intent) {
        // Passes the install referral broadcast straight to the advertiser SDK receiver.
        new ReferralReceiver().onReceive(context, intent);
        log.d("W3i Install Referrer Success");
    }

    @Override
    public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
        // A request with no feature becomes "featured", which loadTakeover and isAvailable accept.
        if(takeoverRequest.getFeature() == null) {
            takeoverRequest.setFeature("featured");
        }
        return takeoverRequest;
    }

	@Override
	public void onEvent(String eventName, Map<String, String> args, Activity activity) {
	    // The event name goes through the envars "ppa" mapping to an integer action code. A result
	    // that is not an integer string throws NumberFormatException, which is logged as a missing
	    // mapping and otherwise ignored.
	    try {
            int ppaCode = getPpaCodes(eventName);
	        log.d("w3i reportEvent %s.", ppaCode);
	        AdvertiserManager.actionTaken(ppaCode);
	    }catch(NumberFormatException e){
            log.w("w3i reportEvent key: %s mapping not found.", eventName);
	    }
	}

    private int getPpaCodes(String key){
        // Rebuilds the mapping from envars on every call. For example, if "purchase" maps to "12",
        // the event "purchase" reports action 12.
        return Integer.parseInt(new Mappings(getEnvars().optJSONObject("ppa")).map(key));
    }
}
