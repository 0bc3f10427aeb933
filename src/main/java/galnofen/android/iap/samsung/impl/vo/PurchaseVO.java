package galnofen.android.iap.samsung.impl.vo;

// The result of a Samsung payment (a null string gives an empty one).
public class PurchaseVO extends InBoxVO {
	public PurchaseVO(String jsonString) {
		super(jsonString);
	}

	public String getPurchaseId() {
		return json.optString("purchaseId", null);
	}

	public String getVerifyUrl() {
		return json.optString("verifyUrl", null);
	}
}
