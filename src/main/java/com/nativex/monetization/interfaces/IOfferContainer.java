/*
 * Declares a view holding offer entries: offers are added by index or loaded from the offer
 * manager. A progress indicator and a load-more control can be shown or removed, and list or grid
 * layout can be switched.
 */
package com.nativex.monetization.interfaces;

import android.view.View;

public interface IOfferContainer {

	public void addOffer(int index, boolean isFeatured);
	public void loadOffersFromOfferManager(View.OnClickListener clickListener);
	public void showProgress();
	public void hideProgress();
	public void addLoadMore(View.OnClickListener clickListener);
	public void removeLoadMore();
	public void clear();
	public void release();
	public int getOffersPerScreen(int width, int height);
	public void showInGrid(boolean selected);
	public boolean isGridView();
	public void scrollToOffer(int position);
}
