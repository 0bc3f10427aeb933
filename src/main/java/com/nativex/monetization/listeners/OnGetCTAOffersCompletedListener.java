/*
 * Listener passed to handleGetCTAOffers in IServerResponseHandler; it receives a success flag with
 * a list of CTAOffer objects.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.business.CTAOffer;

import java.util.List;

public interface OnGetCTAOffersCompletedListener {
	public void onCompletion(boolean success, List<CTAOffer> ctaOffers);
}
