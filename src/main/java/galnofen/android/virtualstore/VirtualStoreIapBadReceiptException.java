/*
 * Virtual store exception for a bad receipt; each constructor forwards a message, cause, or both
 * to VirtualStoreException unchanged.
 */
package galnofen.android.virtualstore;

public class VirtualStoreIapBadReceiptException extends VirtualStoreException {
  public VirtualStoreIapBadReceiptException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreIapBadReceiptException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreIapBadReceiptException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
