package galnofen.android.virtualstore.impl.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The store SKUs a restore or a subscription check found.
 */
public class IapSkus {
  public static class Sku {
    private final String appSku;
    private final String appStoreSku;
    private final JSONObject purchaseResponse;

    // appSku: the package id the store SKU maps to (null if none)
    public Sku(String appSku, String appStoreSku, JSONObject purchaseResponse) {
      this.appSku = appSku;
      this.appStoreSku = appStoreSku;
      this.purchaseResponse = purchaseResponse;
    }

    public String getAppSku() {
      return appSku;
    }

    public String getAppStoreSku() {
      return appStoreSku;
    }

    public JSONObject getPurchaseResponse() {
      return purchaseResponse;
    }
  }

  private final List<Sku> skus = new ArrayList<Sku>();

  public synchronized void addSku(Sku sku) {
    skus.add(sku);
  }

  public synchronized List<Sku> getSkus() {
    return new ArrayList<Sku>(skus);
  }
}
