/*
 * Virtual store exception for a missing package; the string-only constructor takes a package id,
 * not a message, and builds "Package <id> not found".
 */
package galnofen.android.virtualstore;

public class VirtualStoreProductPackageNotFoundException extends VirtualStoreException {
  public VirtualStoreProductPackageNotFoundException(String packageId) {
    super("Package " + packageId + " not found");
  }

  public VirtualStoreProductPackageNotFoundException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreProductPackageNotFoundException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
