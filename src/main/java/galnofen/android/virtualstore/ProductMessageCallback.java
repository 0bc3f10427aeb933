/*
 * Callback through which a ProductMessage, products given to the player, is received.
 */
package galnofen.android.virtualstore;

import galnofen.android.core.callback.GalnofenCallback;

public interface ProductMessageCallback extends GalnofenCallback {
  public void onProductMessageReceive(ProductMessage productMessage);
}
