/*
 * Virtual store exception for an unavailable package id; each constructor forwards a message,
 * cause, or both to VirtualStoreException.
 */
package galnofen.android.virtualstore;

public class VirtualStoreIapPackageIdNotAvailableException extends VirtualStoreException {
  public VirtualStoreIapPackageIdNotAvailableException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreIapPackageIdNotAvailableException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreIapPackageIdNotAvailableException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
