/*
 * Adds purchase fields to ItemVO, reading each one on demand from the same parsed JSON object.
 * Each getter returns null when its key is missing. A non-string value comes back in its string
 * form, because optString converts it.
 */
package galnofen.android.iap.samsung.impl.vo;

// A purchase in the Samsung store's inbox.
public class InBoxVO extends ItemVO {
	public InBoxVO(String jsonString) {
		super(jsonString);
	}

	public String getPaymentId() {
		return json.optString("paymentId", null);
	}

	public String getPurchaseDate() {
		return json.optString("purchaseDate", null);
	}

	public String getItemPriceString() {
		return json.optString("itemPriceString", null);
	}

	public String getItemDesc() {
		return json.optString("itemDesc", null);
	}

	public String getItemImageUrl() {
		return json.optString("itemImageUrl", null);
	}

	public String getItemDownloadUrl() {
		return json.optString("itemDownloadUrl", null);
	}

	public String getReserved1() {
		return json.optString("reserved1", null);
	}

	public String getReserved2() {
		return json.optString("reserved2", null);
	}
}
