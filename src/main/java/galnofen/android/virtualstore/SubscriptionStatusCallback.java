package galnofen.android.virtualstore;

import java.util.List;

import galnofen.android.core.callback.GalnofenCallback;

public interface SubscriptionStatusCallback extends GalnofenCallback {
  /**
   * @param pkgs the subscribed packages the store returned
   */
  public void onSubscriptionCheckComplete(List<ProductPackage> pkgs);

  public void onSubscriptionCheckFail(VirtualStoreException error);
}
