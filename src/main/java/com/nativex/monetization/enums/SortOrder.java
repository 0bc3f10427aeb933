/*
 * Lists the offer sort orders, each with a fixed int value from 0 to 3 and a human-readable
 * toString label.
 */
package com.nativex.monetization.enums;

public enum SortOrder {
	DEFAULT (0){
		public String toString() {
			return "Default";
		}
	},
	DISPLAY_NAME (1){
		public String toString() {
			return "Display Name";
		}
	},
	PURCHASE_PRICE (2){
		public String toString() {
			return "Purchase Price";
		}
	},
	DEVICE_PAYOUT (3){
		public String toString() {
			return "Device Payout";
		}
	};

	private int value;

	private SortOrder(int value) {
		this.value = value;
	}

	/**
	 * Returns the number given in the constructor, which here equals the ordinal, but only because
	 * the constants are declared in that order.
	 */
	public int getSortOrderValue() {
		return value;
	}
}
