/*
 * Virtual store exception for an unavailable app store SKU; each constructor forwards a message,
 * cause, or both to VirtualStoreException.
 */
package galnofen.android.virtualstore;

public class VirtualStoreIapAppStoreSkuNotAvailableException extends VirtualStoreException {
  public VirtualStoreIapAppStoreSkuNotAvailableException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreIapAppStoreSkuNotAvailableException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreIapAppStoreSkuNotAvailableException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
