/*
 * Reads price, currency and title from JSON; a null object reads as empty.
 */
package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * The store's own details of a package: price, currency and title.
 */
public class AppStoreInfo {
  private final JSONObject info;

  public AppStoreInfo(JSONObject info) {
    this.info = info == null ? new JSONObject() : info;
  }

  public String getCurrency() {
    return info.optString("currency", "");
  }

  public String getPrice() {
    return info.optString("price", "");
  }

  public String getProductTitle() {
    return info.optString("productTitle", null);
  }

  /**
   * Currency goes first with no space, e.g. "USD" and "0.99" give "USD0.99"; a missing part adds
   * nothing.
   */
  public String getPriceWithCurrency() {
    return getCurrency() + getPrice();
  }
}
