// Stand-in for the Amazon In-App Purchasing SDK's Receipt: a purchase the store made.
package com.amazon.inapp.purchasing;

public class Receipt {
    private final String sku;
    private final Item.ItemType itemType;
    private final String purchaseToken;

    public Receipt(String sku, Item.ItemType itemType, String purchaseToken) {
        this.sku = sku;
        this.itemType = itemType;
        this.purchaseToken = purchaseToken;
    }

    public String getSku() {
        return sku;
    }

    public Item.ItemType getItemType() {
        return itemType;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * Always null here; the Amazon SDK gives subscription receipts their period.
     */
    public SubscriptionPeriod getSubscriptionPeriod() {
        return null;
    }
}
