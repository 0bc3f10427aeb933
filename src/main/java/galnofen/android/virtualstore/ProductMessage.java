package galnofen.android.virtualstore;

import galnofen.android.message.Message;

import org.json.JSONObject;

/**
 * Products given to the player (a verified purchase, a reward).
 */
public class ProductMessage extends Message {
  private final Product product;

  public ProductMessage(JSONObject properties, Product product) {
    super(properties);
    this.product = product;
  }

  public int getQuantity() {
    return getProperties().optInt("quantity");
  }

  public Product getProduct() {
    return product;
  }
}
