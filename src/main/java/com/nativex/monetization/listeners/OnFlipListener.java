package com.nativex.monetization.listeners;

import android.view.View;

/**
 * Fired by the banner container each time another banner becomes visible.
 */
public interface OnFlipListener {

	/**
	 * On Flip of the banner container this method will be called with the index of the new visible banner and the new visible featured banner view
	 * @param index The index of the newly created banner
	 * @param newView The view of the newly created banner
	 */
	public void onFlip(int index, View newView);
}
