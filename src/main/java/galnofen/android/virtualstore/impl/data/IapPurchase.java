package galnofen.android.virtualstore.impl.data;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.android.virtualstore.impl.VirtualStoreManager;

import org.json.JSONObject;

/**
 * A purchase request handed to an IAP plugin, with the listener the plugin answers.
 */
public class IapPurchase {
  public interface Listener {
    void onIapSuccess(IapPurchase iapPurchase);

    void onIapFailed(IapPurchase iapPurchase, VirtualStoreException e);

    void onIapCanceled(IapPurchase iapPurchase);
  }

  private final VirtualStoreManager manager;
  private final ProductPackage productPackage;
  private final Activity activity;
  private final Listener listener;
  private final IapTransaction iapTransaction;

  public IapPurchase(VirtualStoreManager manager, ProductPackage productPackage, Activity activity, Listener listener) {
    this.manager = manager;
    this.productPackage = productPackage;
    this.activity = activity;
    this.listener = listener;
    Map<String, Object> transaction = new HashMap<String, Object>();
    transaction.put("transactionId", UUID.randomUUID().toString());
    transaction.put("packageId", productPackage.getPackageId());
    this.iapTransaction = new IapTransaction(new JSONObject(transaction));
  }

  public VirtualStoreManager getManager() {
    return manager;
  }

  public ProductPackage getProductPackage() {
    return productPackage;
  }

  public Activity getActivity() {
    return activity;
  }

  public Listener getIapPurchaseListener() {
    return listener;
  }

  public IapTransaction getIapTransaction() {
    return iapTransaction;
  }
}
