/*
 * Declares the outgoing server calls: action tracking, qualified and featured offer downloads,
 * device balance and currency redemption, offer click saving, reward history, and session start
 * and end. Several calls come in pairs, where the second form also takes an
 * OnTaskCompletedListener. getHistory exists only with a listener, and getQualifiedOffers only
 * with a ProcessCompleteListener. executePendingRequests and release sit beside these calls as
 * separate housekeeping operations.
 */
package com.nativex.monetization.interfaces;

import android.content.Context;

import com.nativex.common.OnTaskCompletedListener;
import com.nativex.monetization.business.GetDeviceBalanceResponseData;
import com.nativex.monetization.business.OfferBasic;
import com.nativex.monetization.enums.SDKResult;
import com.nativex.monetization.listeners.CurrencyListenerBase;
import com.nativex.monetization.listeners.ProcessCompleteListener;
import com.nativex.monetization.manager.OfferDownloadParams;

public interface IServerRequestManager{
	public void actionTaken(String source, Context context);
	public void actionTaken(String source, Context context, OnTaskCompletedListener listener);

	/**
	 * Requests the qualified offers.
	 * @param listener - called when the qualified offers call has finished.
	 */
	public void getQualifiedOffers(final Context context, OfferDownloadParams data, ProcessCompleteListener listener);
	public void getFeaturedOffer(final Context context);
	public void getFeaturedOffer(final Context context, OnTaskCompletedListener listener);
	/**
	 * The showDialog flag also appears on redeemCurrency and on the matching handlers in
	 * IServerResponseHandler, so implementations can pass it through to the response side.
	 */
	public void getDeviceBalance(final Context context, CurrencyListenerBase listener, boolean showDialog);
	public void getDeviceBalance(final Context context, CurrencyListenerBase listener, OnTaskCompletedListener onTaskCompletedListener, boolean showDialog);
	public void saveOfferClick(Context context, OfferBasic offerData, Integer streamType);
	public void saveOfferClick(Context context, OfferBasic offerData, Integer streamType, OnTaskCompletedListener listener);
	public void getHistory(final Context context, OnTaskCompletedListener listener);
	/**
	 * The balance data comes first here, unlike getDeviceBalance and saveOfferClick, where Context
	 * is the first argument.
	 */
	public void redeemCurrency(GetDeviceBalanceResponseData fromBalance, CurrencyListenerBase listener, final Context context, boolean showDialog);
	public void redeemCurrency(GetDeviceBalanceResponseData fromBalance, CurrencyListenerBase listener, final Context context, OnTaskCompletedListener onTaskCompletedListener, boolean showDialog);
	public void createSession();
	/**
	 * Only these overloads carry an SDKResult event with Integer eventData; the no-argument
	 * createSession supplies neither.
	 */
	public void createSession(SDKResult event, Integer eventData);
	public void createSession(OnTaskCompletedListener listener, SDKResult event, Integer eventData);
	
	public void endSession();
	/**
	 * shouldTrigger exists only on the form that also takes a listener; the no-argument endSession
	 * has neither.
	 */
	public void endSession(OnTaskCompletedListener listener, boolean shouldTrigger);
	public void executePendingRequests();
	public void release();
}
