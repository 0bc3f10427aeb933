// Stand-in for NativeX's OfferBasic: the offer fields the offerwall row and the featured dialog show.
package com.nativex.monetization.business;

import java.util.ArrayList;
import java.util.List;

public class OfferBasic {
	private String displayName;
	private String shortConversionActionMessage;
	private String purchasePrice = "0";
	private String smallIconUrl;
	private List<VirtualCurrency> publisherCurrencies = new ArrayList<VirtualCurrency>();

	public String getDisplayName() {
		android.util.Log.d("Stub", "OfferBasic.getDisplayName " + displayName);
		return displayName;
	}

	public void setDisplayName(String displayName) {
		android.util.Log.d("Stub", "OfferBasic.setDisplayName " + displayName);
		this.displayName = displayName;
	}

	public String getShortConversionActionMessage() {
		android.util.Log.d("Stub", "OfferBasic.getShortConversionActionMessage " + shortConversionActionMessage);
		return shortConversionActionMessage;
	}

	public void setShortConversionActionMessage(String message) {
		android.util.Log.d("Stub", "OfferBasic.setShortConversionActionMessage " + message);
		this.shortConversionActionMessage = message;
	}

	/** The price as numeric text; "0" means free. */
	public String getPurchasePrice() {
		android.util.Log.d("Stub", "OfferBasic.getPurchasePrice " + purchasePrice);
		return purchasePrice;
	}

	public void setPurchasePrice(String purchasePrice) {
		android.util.Log.d("Stub", "OfferBasic.setPurchasePrice " + purchasePrice);
		this.purchasePrice = purchasePrice;
	}

	public String getSmallIconUrl() {
		android.util.Log.d("Stub", "OfferBasic.getSmallIconUrl " + smallIconUrl);
		return smallIconUrl;
	}

	public void setSmallIconUrl(String smallIconUrl) {
		android.util.Log.d("Stub", "OfferBasic.setSmallIconUrl " + smallIconUrl);
		this.smallIconUrl = smallIconUrl;
	}

	/** The offer's payout in each of the app's currencies, in the order of SelectedCurrencyManager's list. */
	public List<VirtualCurrency> getPublisherCurrencies() {
		android.util.Log.d("Stub", "OfferBasic.getPublisherCurrencies " + publisherCurrencies.size());
		return publisherCurrencies;
	}
}
