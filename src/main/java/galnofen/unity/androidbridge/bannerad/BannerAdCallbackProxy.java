/*
 * Forwards banner ad lifecycle callbacks to Unity as JSON messages, built by UnityMessageFactory
 * and sent through GalnofenBridge. Before sending, onBannerAdInit stamps the event with the size
 * registered in BannerAdsBridge. onBannerAdLoad places the ad view in the shared container at the
 * registered position. It also retains a view-only response in ObjectManager so Unity can refer to
 * it later by objectId. Every event is serialized the same way through toJson.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.widget.RelativeLayout;

import java.util.HashMap;

import galnofen.android.GalnofenException;
import galnofen.android.bannerad.BannerAdCallback;
import galnofen.android.bannerad.BannerAdEvent;
import galnofen.android.bannerad.BannerAdResponse;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdCallbackProxy extends BaseGalnofenCallbackProxy implements BannerAdCallback {

	public BannerAdCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onBannerAdInit(final BannerAdEvent bannerAdEvent) {
		// A null event name goes straight to the default entry keyed "_", since
		// getBannerAdMetadata already falls back to that default for unknown names. If neither
		// entry exists, the event's size is left unchanged.
		BannerAdsBridge.BannerAdMetadata bannerAdMetadata;
		String event = bannerAdEvent.getEvent();
		if(event != null) {
			bannerAdMetadata = BannerAdsBridge.getBannerAdMetadata(event);
		} else {
			bannerAdMetadata = BannerAdsBridge.getDefaultBannerAdMetadata();
		}
		if(bannerAdMetadata !=  null) {
			bannerAdEvent.setBannerSize(bannerAdMetadata.bannerSize);
		}

		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onBannerAdInit", "BannerAdCallback", new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(bannerAdEvent));
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);
	}


	@Override
	public void onBannerAdLoad(final BannerAdEvent bannerAdEvent, final BannerAdResponse bannerAdResponse) {
		View adView = bannerAdResponse.getBannerAdView();
		BannerAdsBridge.BannerAdMetadata bannerAdMetadata = BannerAdsBridge.getBannerAdMetadata(bannerAdEvent.getEvent());
		// The view is attached only when metadata exists and is visible, and the view has no
		// parent yet. Adding a view that already has a parent would make addView throw.
		if(bannerAdMetadata != null && bannerAdMetadata.isVisible && adView != null && adView.getParent() == null) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// Views whose class name contains "mopub" keep WRAP_CONTENT. Others get fixed pixel
			// sizes from the event's banner size, so Size320x50 gives 320 by 50. Any other size
			// also keeps WRAP_CONTENT.
			if(!adView.getClass().getName().contains("mopub")) {
				switch (bannerAdEvent.getBannerSize()) {
				case Size320x50:
					layoutParams = new RelativeLayout.LayoutParams(320, 50);
					break;
				case Size720x120:
					layoutParams = new RelativeLayout.LayoutParams(720, 120);
					break;
				default:
					break;
				}				
			}

			// Positions outside these two add no rules, which leaves the view at RelativeLayout's
			// default top-left placement.
			switch (bannerAdMetadata.bannerPosition) {
			case TOP_CENTER:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			case BOTTOM_CENTER:
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				break;
			default:
				break;
			}
			
			BannerAdsBridge.getAdContainer().addView(adView, layoutParams);
		}
		
		// new instance to keep view only
		final BannerAdResponse newBannerAdResponse = new BannerAdResponse();
		newBannerAdResponse.setBannerAdView(bannerAdResponse.getBannerAdView());
		// Unity sends this objectId back to BannerAdsBridge.BannerAdResponse hide, show or remove
		// to act on the view.
		final String objectId = ObjectManager.getInstance().retainObject(newBannerAdResponse);
		
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onBannerAdLoad", "BannerAdCallback", new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(bannerAdEvent));
			try {
				put("bannerAdResponse", new JSONObject().put("objectId", objectId));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);			
	}


	@Override
	public void onBannerAdDismiss(final BannerAdEvent bannerAdEvent) {
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onBannerAdDismiss", "BannerAdCallback", new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(bannerAdEvent));
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);
	}


	@Override
	public void onBannerAdFail(final BannerAdEvent bannerAdEvent, final GalnofenException e) {
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onBannerAdFail", "BannerAdCallback", new HashMap<String, Object>(){{
			put("bannerAdEvent", toJson(bannerAdEvent));
			put("exception", e.getMessage());
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);
		
	}
	
	/**
	 * bannerSize is omitted when null. If a JSONException occurs, it is printed and the partly
	 * filled object is still returned.
	 */
	private JSONObject toJson(BannerAdEvent bannerAdEvent) {
		JSONObject json = new JSONObject();
		try {
			json.put("event", bannerAdEvent.getEvent());
			json.put("cargo", bannerAdEvent.getCargo());
			if(bannerAdEvent.getBannerSize() != null) {
				json.put("bannerSize", bannerAdEvent.getBannerSize().name());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
