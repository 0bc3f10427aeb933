/*
 * Virtual store exception for a missing product; the string-only constructor takes a product id
 * and builds "Product <id> not found".
 */
package galnofen.android.virtualstore;

public class VirtualStoreProductNotFoundException extends VirtualStoreException {
  public VirtualStoreProductNotFoundException(String productId) {
    super("Product " + productId + " not found");
  }

  public VirtualStoreProductNotFoundException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreProductNotFoundException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
