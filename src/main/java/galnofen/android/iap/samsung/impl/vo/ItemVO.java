/*
 * Wraps the store's JSON text for an item and reads its fields on demand with optString, which
 * gives null when a key is absent.
 */
package galnofen.android.iap.samsung.impl.vo;

import org.json.JSONException;
import org.json.JSONObject;

// An item of the Samsung store's item list.
public class ItemVO {
	protected JSONObject json = new JSONObject();

	public ItemVO(String jsonString) {
		try {
			// A null or malformed string leaves the empty object in place, so every getter returns
			// null instead of the constructor throwing.
			if (jsonString != null) {
				json = new JSONObject(jsonString);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getItemId() {
		return json.optString("itemId", null);
	}

	public String getItemName() {
		return json.optString("itemName", null);
	}

	public String getItemPrice() {
		return json.optString("itemPrice", null);
	}

	public String getCurrencyUnit() {
		return json.optString("currencyUnit", null);
	}
}
