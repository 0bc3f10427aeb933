/*
 * Virtual store exception for a disallowed payment; each constructor forwards a message, cause, or
 * both to VirtualStoreException unchanged.
 */
package galnofen.android.virtualstore;

public class VirtualStoreIapPaymentNotAllowedException extends VirtualStoreException {
  public VirtualStoreIapPaymentNotAllowedException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreIapPaymentNotAllowedException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreIapPaymentNotAllowedException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
