package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Callback for product purchase and restore status
 */
public interface ProductPurchaseStatusCallback extends GalnofenCallback {


  /**
   * Product purchase has been made
   * @param productPackage the product package purchased
   */
  public void onProductPurchaseComplete(ProductPackage productPackage);

  /**
   * Failure in product purchase
   * @param productPackage the product package
   * @param error error
   */
  public void onProductPurchaseFail(ProductPackage productPackage, VirtualStoreException error);

  /**
   * Callback when purchase is cancelled
   * @param productPackage the product package
   */
  public void onProductPurchaseCancel(ProductPackage productPackage);

  /**
   * Handle failure in restore product purchases request
   * @param error exception
   */
  public void onProductRestoreFail(VirtualStoreException error);

  /**
   * Handled when restore product purchases request has completed
   * @param pkgs list of restored product packages
   */
  public void onProductRestoreComplete(List<ProductPackage> pkgs);
}
