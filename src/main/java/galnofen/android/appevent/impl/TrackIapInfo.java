/*
 * Immutable value object: every field is final, set once by the constructor and read back through
 * plain getters.
 */
package galnofen.android.appevent.impl;

// What the tracking plugins are told about one purchase.
public class TrackIapInfo {
    private final String transactionId;
    private final String appStoreSku;
    private final String appStoreProductTitle;
    private final double price;
    private final String currency;
    private final int quantity;
    private final String category;
    /**
     * Tax and shipping cost are kept apart from price; nothing here adds them into a total.
     */
    private final double tax;
    private final double shippingCost;

    /**
     * Stores the arguments as given, with no null checks or validation. Price, tax and shipping
     * cost are three doubles in this parameter list, so a caller that swaps them gets no compile
     * error.
     */
    public TrackIapInfo(String transactionId, String appStoreSku, String appStoreProductTitle, double price,
            String currency, int quantity, String category, double tax, double shippingCost) {
        this.transactionId = transactionId;
        this.appStoreSku = appStoreSku;
        this.appStoreProductTitle = appStoreProductTitle;
        this.price = price;
        this.currency = currency;
        this.quantity = quantity;
        this.category = category;
        this.tax = tax;
        this.shippingCost = shippingCost;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getAppStoreSku() {
        return appStoreSku;
    }

    public String getAppStoreProductTitle() {
        return appStoreProductTitle;
    }

    public double getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public int getQuantity() {
        return quantity;
    }

    // may be null
    public String getCategory() {
        return category;
    }

    public double getTax() {
        return tax;
    }

    public double getShippingCost() {
        return shippingCost;
    }
}
