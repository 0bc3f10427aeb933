package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Callback for product purchase and restore status
 */
public interface ProductPurchaseStatusCallback extends GalnofenCallback {


  /**
   * Product purchase has been made
   * @param p the product package purchased
   */
  public void onProductPurchaseComplete(ProductPackage p);

  /**
   * Failure in product purchase
   * @param p the product package
   * @param error error
   */
  public void onProductPurchaseFail(ProductPackage p, VirtualStoreException error);

  /**
   * Callback when purchase is cancelled
   * @param p the product package
   */
  public void onProductPurchaseCancel(ProductPackage p);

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
