/*
 * Virtual store exception for a failed restore; each constructor forwards a message, cause, or
 * both to VirtualStoreException unchanged.
 */
package galnofen.android.virtualstore;

public class VirtualStoreIapRestoreException extends VirtualStoreException {
  public VirtualStoreIapRestoreException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreIapRestoreException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreIapRestoreException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
