/*
 * Declares one handler per kind of server response. Each handler receives the shared Response
 * object plus whatever request context that response needs, such as Context, the listener, the
 * offer or the balance data. Several of them match requests in IServerRequestManager, while the
 * CTA, banner and non-reward handlers have no counterpart there.
 */
package com.nativex.monetization.interfaces;

import android.content.Context;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.common.Response;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.OnGetCTAOffersCompletedListener;

public interface IServerResponseHandler {
	public void handleActionTaken(Response result, Context context);
	public void handleCTAOfferClick(Response result, OnTaskCompletedListener listener);
	public void handleRedeemCurrency(Response result, Context context, CurrencyListenerBase listener, GetDeviceBalanceResponseData fromBalanceData, boolean showDialog);
	public void handleGetQualifiedOffers(Response result, Context context);
	/**
	 * This is the only handler that returns a value, a boolean; every other one returns void.
	 */
	public boolean handleGetDeviceBalance(Response result, Context context, CurrencyListenerBase listener, boolean showDialog);
	public void handleGetHistory(Response result);
	/**
	 * Unlike most handlers, Context comes before Response here. offerData also precedes
	 * streamType, which is the reverse of handleNonRewardSaveOfferClick.
	 */
	public void handleSaveOfferClick(Context context, Response result, OfferBasic offerData, Integer streamType);
	public void handleGetFeaturedOffer(Response result, Context context);
	public void handleGetFeaturedOfferBanner(Response result);
	public void handleNonRewardFeaturedOfferResponse(Context context, Response result);
	public void handleNonRewardSaveOfferClick(Context context, Response result, Integer streamType, OfferBasic offerData);
	public void handleCreateSession(Response result);
	public void handleEndSession(Response result);
	public void handleGetCTAOffers(Response response, OnGetCTAOffersCompletedListener listener);
}
