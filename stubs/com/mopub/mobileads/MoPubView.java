// Stand-in for MoPub's banner view: a plain view whose ad loads when it has an ad unit id, and whose click
// opens the ad and at once closes it. It logs its calls, and when it is hidden, shown or taken out of its parent.
package com.mopub.mobileads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class MoPubView extends View {
	private String adUnitId;
	private BannerAdListener listener;

	public interface BannerAdListener {
		void onBannerLoaded(MoPubView banner);

		void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

		void onBannerCollapsed(MoPubView banner);
	}

	public MoPubView(Context context) {
		super(context);
		// the ad's art: a plain bar that shows where the banner stands
		setBackgroundColor(Color.rgb(255, 140, 0));
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setBannerAdListener(BannerAdListener listener) {
		this.listener = listener;
	}

	/**
	 * No ad is fetched over the network: any non-null ad unit id loads, unlike MoPub.
	 */
	public void loadAd() {
		Log.d("Stub", "MoPubView.loadAd " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adUnitId != null) {
					listener.onBannerLoaded(MoPubView.this);
				} else {
					listener.onBannerFailed(MoPubView.this, MoPubErrorCode.MISSING_AD_UNIT_ID);
				}
			}
		});
	}

	@Override
	public boolean performClick() {
		Log.d("Stub", "MoPubView opens its ad " + adUnitId);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Log.d("Stub", "MoPubView closes its ad " + adUnitId);
				listener.onBannerCollapsed(MoPubView.this);
			}
		});
		return super.performClick();
	}

	@Override
	public void setVisibility(int visibility) {
		Log.d("Stub", "MoPubView " + adUnitId + (visibility == VISIBLE ? " shown" : " hidden"));
		super.setVisibility(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		Log.d("Stub", "MoPubView " + adUnitId + " taken out of its parent");
		super.onDetachedFromWindow();
	}
}
