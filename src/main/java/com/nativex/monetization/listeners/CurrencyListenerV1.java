package com.nativex.monetization.listeners;

import com.nativex.monetization.business.Balance;

import java.util.List;

public interface CurrencyListenerV1 extends CurrencyListenerBase {
	/**
	 * Called with the balances redeemed for the user, one per currency.
	 */
	public void onRedeem(List<Balance> balances);
}
