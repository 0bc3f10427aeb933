package galnofen.android.virtualstore.impl.message;

import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.messages.MessageHandler;
import galnofen.android.virtualstore.ProductMessage;
import galnofen.android.virtualstore.ProductMessageCallback;
import galnofen.android.virtualstore.impl.VirtualStoreManager;

import org.json.JSONObject;

/**
 * Turns product messages into ProductMessages, with the catalogue's product, for ProductMessageCallback.
 */
public class ProductMessageHandler implements MessageHandler {
  private final VirtualStoreManager manager;
  private final CallbackCenter callbackCenter;

  public ProductMessageHandler(VirtualStoreManager manager, CallbackCenter callbackCenter) {
    this.manager = manager;
    this.callbackCenter = callbackCenter;
  }

  @Override
  public String getType() {
    return ProductMessageFactory.TYPE;
  }

  @Override
  public void handleMessage(final JSONObject msg) {
    manager.whenReady(new Runnable() {
      @Override
      public void run() {
        ProductMessage productMessage = new ProductMessage(msg, manager.getProduct(msg.optString("productId")));
        ((ProductMessageCallback) callbackCenter.getCallback(ProductMessageCallback.class)).onProductMessageReceive(productMessage);
      }
    });
  }
}
