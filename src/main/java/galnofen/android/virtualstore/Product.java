/*
 * Wraps a catalogue product's JSON with typed getters; the type is parsed once, at construction.
 */
package galnofen.android.virtualstore;

import org.json.JSONObject;

/**
 * A product of the catalogue (what a package gives).
 */
public class Product {
  public enum Type { CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION }

  private final JSONObject json;
  private final Type type;

  public Product(JSONObject json) {
    this.json = json;
    // A missing "type" gives CONSUMABLE; any string that is not an exact enum name, such as
    // "consumable", makes valueOf throw IllegalArgumentException.
    this.type = Type.valueOf(json.optString("type", Type.CONSUMABLE.name()));
  }

  public String getProductId() {
    return json.optString("productId", null);
  }

  public String getName() {
    return json.optString("name", null);
  }

  public String getDescription() {
    return json.optString("description", null);
  }

  public Type getType() {
    return type;
  }

  public JSONObject getCargo() {
    return json.optJSONObject("cargo");
  }

  public String getImage() {
    return json.optString("image", null);
  }
}
