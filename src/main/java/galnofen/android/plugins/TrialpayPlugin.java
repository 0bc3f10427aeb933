/*
 * Connects a takeover framework to the Trialpay SDK for offerwall requests. init reads the
 * integration code from the envars, gives the SDK the install id as its sid, registers the default
 * touchpoint and subscribes this plugin to SDK events. loadTakeover reports the load, opens the
 * offerwall and queues the request. onEvent takes the oldest queued request when the offerwall
 * closes and reports its dismissal, so closes are paired with opens in FIFO order.
 */
package galnofen.android.plugins;

import com.trialpay.android.base.TrialpayManager;

import java.util.concurrent.ConcurrentLinkedQueue;

import galnofen.android.GalnofenException;
import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.takeover.impl.TakeoverRequest;
import galnofen.android.takeover.impl.plugin.interfaces.TakeoverPlugin;
import galnofen.android.util.Logger;

@Plugin(version="1.1")
public class TrialpayPlugin extends BasePlugin implements TakeoverPlugin, galnofen.android.core.plugin.interfaces.Plugin, TrialpayManager.EventListener{
	
	private static final String DEFAULT_TOUCHPOINT = "_";
	
	private static final Logger log = new Logger(TrialpayPlugin.class);
	
	private static final String KEY_INTEGRATION_CODE = "integrationCode";
	
	private final ConcurrentLinkedQueue<TakeoverRequest> takeoverRequests = new ConcurrentLinkedQueue<TakeoverRequest>();

	@Override
	public void init() {
		// The null fallback means a missing key fails fast with IllegalArgumentException instead
		// of registering nothing.
		String intergrationCode = getEnvars().optString(KEY_INTEGRATION_CODE, null);
		
		if(intergrationCode == null) {
			throw new IllegalArgumentException("invalid integration code");
		}
		
		TrialpayManager trialpayManager = TrialpayManager.getInstance(getGalnofenServices().getActivityLifecycleHandler().getCurrentActivity());
		trialpayManager.setSid(getGalnofenContext().getDeviceId().getInstallId());
		trialpayManager.registerVic(DEFAULT_TOUCHPOINT, intergrationCode);
		
		trialpayManager.setOnEventListener(this);
	}
	
	

	@Override
	public boolean isAvailable(TakeoverRequest takeoverRequest) {
		// The feature must be non-null or equals throws; setDefaultValues fills in "offerwall"
		// when it is null.
		return takeoverRequest.getFeature().equals("offerwall");
	}

	@Override
	public void loadTakeover(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature().equals("offerwall")) {
			// Load is reported before the built-in view check, so a request that then fails
			// reports both load and fail.
			takeoverRequest.getCallback().onTakeoverLoad(takeoverRequest.getTakeoverEvent(), takeoverRequest.getTakeoverResponse());
			
			if(takeoverRequest.getTakeoverResponse().isShowBuiltInView()) {
				TrialpayManager.getInstance(takeoverRequest.getTakeoverEvent().getActivity()).openOfferwall(DEFAULT_TOUCHPOINT);
				// Only requests that actually open the offerwall are queued, so only they ever
				// receive a dismiss from onEvent.
				takeoverRequests.offer(takeoverRequest);
			} else {
				// Fails with no exception object, unlike the wrong-feature branch below.
				takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), null);
			}

		} else {
			GalnofenException e = new GalnofenException("feature is not offerwall");
			// The exception is both recorded on the event and passed to the fail callback.
			takeoverRequest.getTakeoverEvent().addException(e);
			takeoverRequest.getCallback().onTakeoverFail(takeoverRequest.getTakeoverEvent(), e);
			
		}
	}

	@Override
	public TakeoverRequest setDefaultValues(TakeoverRequest takeoverRequest) {
		if(takeoverRequest.getFeature() == null) {
			takeoverRequest.setFeature("offerwall");
		}
		return takeoverRequest;
	}



	@Override
	public void onEvent(String eventMessage) {
		if("offerwall_close".equals(eventMessage)){
			// For example, after two opens and one close, the first request is dismissed. poll
			// returns null on an empty queue, so a close with nothing queued is ignored.
			TakeoverRequest takeoverRequest = takeoverRequests.poll();
			if(takeoverRequest != null) {
				takeoverRequest.getCallback().onTakeoverDismiss(takeoverRequest.getTakeoverEvent());
			}
		}
		
	}
}
