/*
 * Receives the newly selected position whenever the sort choice or the currency choice changes.
 */
package com.nativex.monetization.ui;

public interface SortByListener {
    public void onSortSelectionChange(int position);
    public void onCurrencyChange(int position);
}
