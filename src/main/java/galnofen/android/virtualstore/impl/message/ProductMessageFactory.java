package galnofen.android.virtualstore.impl.message;

import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the messages that give products to the player; MessageRouter hands them to ProductMessageHandler.
 */
public class ProductMessageFactory {
  public static final String TYPE = "v";
  private static final Logger log = new Logger(ProductMessageFactory.class);

  public static JSONObject createProductMessageJson(String productId, int quantity, JSONObject cargo, String source) {
    JSONObject msg = new JSONObject();
    try {
      msg.put("ty", TYPE).put("productId", productId).put("quantity", quantity).putOpt("cargo", cargo).putOpt("source", source);
    } catch (JSONException e) {
      log.e(e);
    }
    return msg;
  }
}
