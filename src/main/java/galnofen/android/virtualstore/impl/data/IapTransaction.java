package galnofen.android.virtualstore.impl.data;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase at a store: kept (IapStore) from the store's success until the backend has verified its receipt.
 */
public class IapTransaction {
  private static final Logger log = new Logger(IapTransaction.class);
  private final JSONObject json;

  public IapTransaction(JSONObject json) {
    this.json = json;
  }

  public String getTransactionId() {
    return json.optString("transactionId", null);
  }

  public String getPackageId() {
    return json.optString("packageId", null);
  }

  // the IAP plugin's name, e.g. "amazoniap"
  public String getStore() {
    return json.optString("store", null);
  }

  public String getAppStoreSku() {
    return json.optString("appStoreSku", null);
  }

  public void setAppStoreSku(String store, String appStoreSku) {
    set("store", store);
    set("appStoreSku", appStoreSku);
  }

  public void setPurchaseResponse(String purchaseResponse) {
    set("purchaseResponse", purchaseResponse);
  }

  public JSONObject toJson() {
    return json;
  }

  private synchronized void set(String key, String value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      log.e(e);
    }
  }
}
