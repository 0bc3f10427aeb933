/*
 * For each catalogue query, packages or products, one method receives the found items on success
 * and another the VirtualStoreException on failure.
 */
package galnofen.android.virtualstore;

import java.util.ArrayList;

import galnofen.android.core.callback.GalnofenCallback;

/**
 * Answers of the catalogue queries
 */
public interface VirtualStoreCallback extends GalnofenCallback {
  public void onProductPackagesQueryComplete(ArrayList<ProductPackage> pkgs);

  public void onProductPackagesQueryFail(VirtualStoreException error);

  public void onProductsQueryComplete(ArrayList<Product> products);

  public void onProductsQueryFail(VirtualStoreException error);
}
