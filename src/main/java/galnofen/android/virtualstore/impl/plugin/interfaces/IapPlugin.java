package galnofen.android.virtualstore.impl.plugin.interfaces;

import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.impl.data.IapPurchase;
import galnofen.android.virtualstore.impl.data.IapRestore;

/**
 * A store plugin the virtual store buys through.
 */
public interface IapPlugin {
  void requestPurchase(IapPurchase iapPurchase);

  void restorePurchase(IapRestore iapRestore);

  boolean isPurchaseReady();

  // null until the store's details of the package are known
  AppStoreInfo getAppStoreInfo(String packageId);

  void checkSubscriptions();
}
