/*
 * Converts virtual store objects into org.json values for the Unity bridge. Each ProductPackage,
 * Product and AppStoreInfo is registered with ObjectManager.retainObject, and the id it returns is
 * written under "objectId". A package's JSON nests its bundles, each bundle nests its product, and
 * the package also carries its AppStoreInfo handle. A JSONException is printed and the partly
 * filled object is returned.
 */
package galnofen.unity.androidbridge.virtualstore.util;

import java.util.List;

import galnofen.android.virtualstore.AppStoreInfo;
import galnofen.android.virtualstore.Product;
import galnofen.android.virtualstore.ProductPackage;
import galnofen.android.virtualstore.ProductPackageBundle;
import galnofen.android.virtualstore.VirtualStoreException;
import galnofen.unity.androidbridge.core.ObjectManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualStoreJsonHelper {
	public static JSONObject toJson(ProductPackage productPackage) {
		JSONObject object = new JSONObject();
		try {
			object.put("cargo", productPackage.getCargo());

			object.put("description", productPackage.getDescription());

			object.put("price", productPackage.getPrice());

			object.put("packageId", productPackage.getPackageId());

			object.put("duration", productPackage.getDuration());

			object.put("name", productPackage.getName());
			// The image is written only when present, because calling toString on a null image
			// would throw a NullPointerException that the JSONException catch does not handle.
			if (productPackage.getImage() != null) {
				object.put("image", productPackage.getImage().toString());
			}

			object.put("productPackageBundles", toJsonArray(productPackage.getProductPackageBundles()));

			object.put("isPromotion", productPackage.isPromotion());
			object.put("objectId", ObjectManager.getInstance().retainObject(productPackage));

			object.put("appStoreInfo",toJson(productPackage.getAppStoreInfo()));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Emits only an "objectId" handle and none of the info's own fields.
	 */
	public static JSONObject  toJson(AppStoreInfo info){
		JSONObject response = new JSONObject();
		try {
			ObjectManager manager = ObjectManager.getInstance();
			response.put("objectId", manager.retainObject(info));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	private static JSONArray toJsonArray(List<ProductPackageBundle> productPackageBundles) {
		JSONArray response = new JSONArray();
		for (ProductPackageBundle ppb : productPackageBundles) {
			JSONObject object = toJson(ppb);
			if (object != null) {
				response.put(object);
			}
		}
		return response;
	}

	/**
	 * Any exception, including one from a getter or the nested product, makes this return null.
	 * toJsonArray then leaves that bundle out instead of failing the whole package.
	 */
	private static JSONObject toJson(ProductPackageBundle ppb) {
		JSONObject response = null;
		try {
			response = new JSONObject();

			response.put("product", toJson(ppb.getProduct()));
			response.put("quantity", ppb.getQuantity());
		} catch (Exception e) {
			response = null;
		}
		return response;
	}

	public static JSONObject toJson(Product product) {
		JSONObject object = new JSONObject();
		try {
			object.put("cargo", product.getCargo());

			object.put("description", product.getDescription());

			object.put("productId", product.getProductId());

			object.put("productType", product.getType().toString());

			object.put("name", product.getName());
			if (product.getImage() != null) {
				object.put("image", product.getImage().toString());
			}

			object.put("objectId", ObjectManager.getInstance().retainObject(product));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Writes the exception's simple class name as "type". Because org.json drops a key whose value
	 * is null, a null message gives no "message" entry.
	 */
	public static JSONObject toJson(VirtualStoreException ex) {
		JSONObject object = new JSONObject();
		try {
			object.put("type",ex.getClass().getSimpleName());
			object.put("message",ex.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object;
	}

	/**
	 * Each package is retained twice, once inside toJson(ProductPackage) and once here, and the id
	 * from this second call replaces the "objectId" already written. A package whose conversion
	 * throws is printed and skipped, so the array can be shorter than the list.
	 */
	public static JSONArray toJson(List<ProductPackage> productPackages) {
		JSONArray response = new JSONArray();
		for (ProductPackage productPackage : productPackages) {
			try {
				ObjectManager manager = ObjectManager.getInstance();
				String objectId = manager.retainObject(productPackage);
				JSONObject object =	VirtualStoreJsonHelper.toJson(productPackage).put("objectId", objectId);
				response.put(object);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		return response;
	}
}
