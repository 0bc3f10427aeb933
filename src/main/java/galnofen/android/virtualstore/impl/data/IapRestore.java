package galnofen.android.virtualstore.impl.data;

import galnofen.android.GalnofenException;

/**
 * A restore request handed to an IAP plugin, with the listener the plugin answers.
 */
public class IapRestore extends IapSkus {
  public interface Listener {
    void onIapRestoreSuccess(IapRestore iapRestore);

    void onIapRestoreFailed(IapRestore iapRestore);
  }

  private final Listener listener;
  private volatile GalnofenException galnofenException;

  public IapRestore(Listener listener) {
    this.listener = listener;
  }

  public Listener getIapRestoreListener() {
    return listener;
  }

  public GalnofenException getGalnofenException() {
    return galnofenException;
  }

  public void setGalnofenException(GalnofenException galnofenException) {
    this.galnofenException = galnofenException;
  }
}
