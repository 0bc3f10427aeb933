/*
 * Base virtual store exception; its constructors pass a message, a cause, or both straight to
 * GalnofenException.
 */
package galnofen.android.virtualstore;

import galnofen.android.GalnofenException;

public class VirtualStoreException extends GalnofenException {
  public VirtualStoreException(String detailMessage) {
    super(detailMessage);
  }

  public VirtualStoreException(Throwable throwable) {
    super(throwable);
  }

  public VirtualStoreException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
}
