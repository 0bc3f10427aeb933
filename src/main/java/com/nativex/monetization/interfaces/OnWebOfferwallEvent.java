/*
 * Declares the two web offerwall events an implementer reacts to: closing the offerwall and
 * sending feedback.
 */
package com.nativex.monetization.interfaces;

public interface OnWebOfferwallEvent {
	public void closeOfferwall();
	public void sendFeedback();
}
