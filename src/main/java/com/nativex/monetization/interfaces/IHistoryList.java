/*
 * Declares what an offer-history list view must support: it is filled from an item manager of
 * history data and reports progress and failed paging.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

import com.nativex.monetization.business.GetOfferHistoryResponseData;
import com.nativex.monetization.manager.ItemManager;

public interface IHistoryList {
	public void loadHistory(ItemManager<GetOfferHistoryResponseData> offerHistoryManager);
	public void showProgress(boolean progress);
	public void loadMoreFailed();
	public void setOnLoadMore(View.OnClickListener listener);
	public void release();
}
