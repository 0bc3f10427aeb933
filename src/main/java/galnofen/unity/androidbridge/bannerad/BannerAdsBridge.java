/*
 * Holds the static banner ad state that BannerAdCallbackProxy reads: per-event placement metadata,
 * with key "_" holding the default, and one full-screen RelativeLayout overlaid on the Unity
 * activity. Registration methods fill the metadata map, and the callback proxy reads it when an ad
 * inits or loads. An ad loaded with no matching or default entry gets no size and is not attached,
 * so registration should come before loading. loadBannerAd and the nested BannerAdResponse helpers
 * post their view work to the UI thread. The helpers find their views through ids retained in
 * ObjectManager.
 */
package galnofen.unity.androidbridge.bannerad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

import galnofen.android.bannerad.BannerAds;
import galnofen.android.bannerad.BannerSize;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONException;
import org.json.JSONObject;

public class BannerAdsBridge {
	/**
	 * Keyed by event name. The entry "_" is the default used when a name has no entry of its own.
	 */
	private static Map<String, BannerAdMetadata> bannerAdMetadatas = new HashMap<String, BannerAdsBridge.BannerAdMetadata>();
	private static RelativeLayout adContainer;
	
	public static enum BannerPosition {
		TOP_CENTER,
		BOTTOM_CENTER,
	}
	
	public static class BannerAdMetadata {
		public boolean isVisible = true;
		public BannerPosition bannerPosition;
		public BannerSize bannerSize;
	}
	
	/**
	 * The cargo string is parsed on the UI thread. If it is malformed, the error is printed and no
	 * load is started.
	 */
	public static void loadBannerAd(final String name, final String cargo) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject cargoJson = new JSONObject(cargo);
					BannerAds.loadBannerAd(name, cargoJson, UnityPlayer.currentActivity);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Created on first call and added over the activity content with MATCH_PARENT in both
	 * directions; later calls return the same layout. Making it non-clickable keeps touches on its
	 * empty area from being consumed by it.
	 */
	public static RelativeLayout getAdContainer() {
		if(adContainer == null) {
			ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			adContainer = new RelativeLayout(UnityPlayer.currentActivity);
			UnityPlayer.currentActivity.addContentView(adContainer, layoutParams);
			adContainer.setClickable(false);
		}
		return adContainer;
	}
	
	/**
	 * Returns null when the name is unregistered and no default entry exists.
	 */
	public static BannerAdMetadata getBannerAdMetadata(String eventName) {
		BannerAdMetadata bannerAdMetadata = bannerAdMetadatas.get(eventName);
		if(bannerAdMetadata == null) {
			bannerAdMetadata = getDefaultBannerAdMetadata();
		}
		return bannerAdMetadata;
	}
	
	public static BannerAdMetadata getDefaultBannerAdMetadata() {
		return bannerAdMetadatas.get("_");
	}
	
	/**
	 * valueOf throws IllegalArgumentException for an unknown constant name. Any existing entry for
	 * the same event name is replaced.
	 */
	public static void registerBannerAd(String eventName, String bannerPositionStr, String bannerSizeStr, boolean isVisible) {
		BannerAdMetadata bannerAdMetadata = new BannerAdMetadata();
		bannerAdMetadata.bannerPosition = BannerAdsBridge.BannerPosition.valueOf(bannerPositionStr);
		bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSizeStr);
		bannerAdMetadata.isVisible = isVisible;
		bannerAdMetadatas.put(eventName, bannerAdMetadata);
	}
	
	/**
	 * Unlike registerBannerAd, this only updates an entry that already exists. Unregistered names
	 * are silently ignored.
	 */
	public static void setBannerAd(String eventName, String bannerPositionStr, String bannerSizeStr, boolean isVisible) {
		BannerAdMetadata bannerAdMetadata = bannerAdMetadatas.get(eventName);
		if(bannerAdMetadata != null) {
			bannerAdMetadata.bannerPosition = BannerAdsBridge.BannerPosition.valueOf(bannerPositionStr);
			bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSizeStr);
			bannerAdMetadata.isVisible = isVisible;
		}
	}
	
	/**
	 * Same parsing as registerBannerAd, stored under the default key "_".
	 */
	public static void setDefaultBannerAd(String bannerPositionStr, String bannerSizeStr, boolean isVisible) {
		BannerAdMetadata bannerAdMetadata = new BannerAdMetadata();
		bannerAdMetadata.bannerPosition = BannerAdsBridge.BannerPosition.valueOf(bannerPositionStr);
		bannerAdMetadata.bannerSize = BannerSize.valueOf(bannerSizeStr);
		bannerAdMetadata.isVisible = isVisible;
		bannerAdMetadatas.put("_", bannerAdMetadata);
	}

	/**
	 * This nested class shares its simple name with the library response type, so the library type
	 * is fully qualified in every method below.
	 */
	public static class BannerAdResponse {
		/**
		 * INVISIBLE hides the view but keeps its layout space. An unknown id, or an object of
		 * another type, does nothing.
		 */
		public static void hide(String objectId) {
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if(obj != null && obj instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View adView = ((galnofen.android.bannerad.BannerAdResponse) obj).getBannerAdView();
				if(adView != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							adView.setVisibility(View.INVISIBLE);							
						}
					});
				}
			}
		}
		
		public static void show(String objectId) {
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if(obj != null && obj instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View adView = ((galnofen.android.bannerad.BannerAdResponse) obj).getBannerAdView();
				if(adView != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							adView.setVisibility(View.VISIBLE);							
						}
					});
				}
			}
		}
		
		/**
		 * The parent is checked again on the UI thread, because the view may have been detached
		 * between posting and running.
		 */
		public static void remove(String objectId) {
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if(obj != null && obj instanceof galnofen.android.bannerad.BannerAdResponse) {
				final View adView = ((galnofen.android.bannerad.BannerAdResponse) obj).getBannerAdView();
				if(adView != null && adView.getParent() != null) {
					UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
						public void run() {
							if (adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);							
						}
					});
				}
			}
		}
	}
	
}
