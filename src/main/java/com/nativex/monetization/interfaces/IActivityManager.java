/*
 * Declares how offerwall, offer description, video offer and reward history screens are started,
 * how a current Activity is held and released, and how a landing page opens in the market.
 */
package com.nativex.monetization.interfaces;

import android.app.Activity;
import android.content.Context;

public interface IActivityManager {
	public void startOfferwallActivity(Activity activity);
	public void startOfferDescriptionActivity();
	public void startComplexVideoOfferActivity(String videoUrl, String landingPage);
	public void startRewardHistoryActivity();
	public void setActivity(Activity activity);
	public Activity getActivity();
	public void releaseActivity();
	public void moveToMarket(Context context, String landingPageUrl);
}
