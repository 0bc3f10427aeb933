/*
 * Pairs a product with how many of it a package gives; both are fixed at construction.
 */
package galnofen.android.virtualstore;

public class ProductPackageBundle {
  private final Product product;
  private final int quantity;

  public ProductPackageBundle(Product product, int quantity) {
    this.product = product;
    this.quantity = quantity;
  }

  public Product getProduct() {
    return product;
  }

  public int getQuantity() {
    return quantity;
  }
}
