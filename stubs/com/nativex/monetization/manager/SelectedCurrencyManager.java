// Stand-in for NativeX's SelectedCurrencyManager: the app's currencies and the index the user selected.
package com.nativex.monetization.manager;

import com.nativex.monetization.business.VirtualCurrency;

import java.util.ArrayList;
import java.util.List;

public class SelectedCurrencyManager {
	private static final SelectedCurrencyManager instance = new SelectedCurrencyManager();
	private List<VirtualCurrency> currencies = new ArrayList<VirtualCurrency>();
	private int selectedIndex = 0;

	public static SelectedCurrencyManager getInstance() {
		return instance;
	}

	public synchronized int getSelectedCurrencyIndex() {
		android.util.Log.d("Stub", "SelectedCurrencyManager.getSelectedCurrencyIndex " + selectedIndex);
		return selectedIndex;
	}

	public synchronized void setSelectedCurrencyIndex(int index) {
		android.util.Log.d("Stub", "SelectedCurrencyManager.setSelectedCurrencyIndex " + index);
		selectedIndex = index;
	}

	/** A copy: callers add placeholders to it and clear it on release. */
	public synchronized List<VirtualCurrency> getCurrencies() {
		android.util.Log.d("Stub", "SelectedCurrencyManager.getCurrencies");
		return new ArrayList<VirtualCurrency>(currencies);
	}

	public synchronized void setCurrencies(List<VirtualCurrency> list) {
		android.util.Log.d("Stub", "SelectedCurrencyManager.setCurrencies " + list.size());
		currencies = new ArrayList<VirtualCurrency>(list);
		selectedIndex = 0;
	}
}
