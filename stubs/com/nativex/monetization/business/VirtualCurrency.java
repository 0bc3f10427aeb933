// Stand-in for NativeX's VirtualCurrency: a currency's display name and the amount an offer pays in it.
package com.nativex.monetization.business;

public class VirtualCurrency {
	private String displayName;
	private String amount;

	public String getDisplayName() {
		android.util.Log.d("Stub", "VirtualCurrency.getDisplayName " + displayName);
		return displayName;
	}

	public void setDisplayName(String displayName) {
		android.util.Log.d("Stub", "VirtualCurrency.setDisplayName " + displayName);
		this.displayName = displayName;
	}

	public String getAmount() {
		android.util.Log.d("Stub", "VirtualCurrency.getAmount " + amount);
		return amount;
	}

	public void setAmount(String amount) {
		android.util.Log.d("Stub", "VirtualCurrency.setAmount " + amount);
		this.amount = amount;
	}
}
