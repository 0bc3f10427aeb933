package galnofen.android.virtualstore;

import android.app.Activity;

import galnofen.android.virtualstore.impl.VirtualStoreManager;

/**
 * The virtual store: catalogue queries, purchases, restores and subscription checks through the loaded IAP plugin.
 * Answers come to ProductPurchaseStatusCallback, VirtualStoreCallback and SubscriptionStatusCallback.
 */
public class VirtualStore {
  public static void purchase(String packageId, Activity activity) {
    VirtualStoreManager.get().purchase(packageId, activity);
  }

  public static void purchase(ProductPackage productPackage, Activity activity) {
    VirtualStoreManager.get().purchase(productPackage, activity);
  }

  public static void restore() {
    VirtualStoreManager.get().restore();
  }

  public static void queryProductPackages(String[] packageIds) {
    VirtualStoreManager.get().queryProductPackages(packageIds);
  }

  public static void queryProducts(String[] productIds) {
    VirtualStoreManager.get().queryProducts(productIds);
  }

  public static void checkSubscriptions() {
    VirtualStoreManager.get().checkSubscriptions();
  }
}
