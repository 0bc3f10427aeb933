// Stand-in for NativeX's Balance: an amount of currency redeemed for the user (integer text).
package com.nativex.monetization.business;

public class Balance {
	private String amount;

	public String getAmount() {
		android.util.Log.d("Stub", "Balance.getAmount " + amount);
		return amount;
	}

	public void setAmount(String amount) {
		android.util.Log.d("Stub", "Balance.setAmount " + amount);
		this.amount = amount;
	}
}
