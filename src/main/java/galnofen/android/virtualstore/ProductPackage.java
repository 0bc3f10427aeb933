package galnofen.android.virtualstore;

import java.util.List;

import org.json.JSONObject;

/**
 * A package of the catalogue: what is sold in the store, made of product bundles.
 */
public class ProductPackage {
  private final JSONObject json;
  private final List<ProductPackageBundle> productPackageBundles;
  private volatile AppStoreInfo appStoreInfo;

  public ProductPackage(JSONObject json, List<ProductPackageBundle> productPackageBundles) {
    this.json = json;
    this.productPackageBundles = productPackageBundles;
  }

  public String getPackageId() {
    return json.optString("packageId", null);
  }

  public String getName() {
    return json.optString("name", null);
  }

  public String getDescription() {
    return json.optString("description", null);
  }

  public double getPrice() {
    return json.optDouble("price", 0);
  }

  // days, 0 when the package does not expire
  public int getDuration() {
    return json.optInt("duration", 0);
  }

  public String getImage() {
    return json.optString("image", null);
  }

  public JSONObject getCargo() {
    return json.optJSONObject("cargo");
  }

  public boolean isPromotion() {
    return json.optBoolean("isPromotion", false);
  }

  public List<ProductPackageBundle> getProductPackageBundles() {
    return productPackageBundles;
  }

  // null until the store's details are known
  public AppStoreInfo getAppStoreInfo() {
    return appStoreInfo;
  }

  public void setAppStoreInfo(AppStoreInfo appStoreInfo) {
    this.appStoreInfo = appStoreInfo;
  }
}
