/*
 * Declares closeOfferwall with the same signature as in OnWebOfferwallEvent, so one method can
 * implement both.
 */
package com.nativex.monetization.listeners;

public interface OnCloseOfferwall {
	public void closeOfferwall();
}
