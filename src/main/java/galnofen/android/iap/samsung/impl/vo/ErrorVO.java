/*
 * Plain holder for a Samsung IAP error: a numeric code, its message and an extra string. They
 * default to 0 and empty strings, so the getters return null only if a setter was given null.
 */
package galnofen.android.iap.samsung.impl.vo;

public class ErrorVO {
	private int errorCode = 0;
	private String errorString = "";
	private String extraString = "";

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorString() {
		return errorString;
	}

	public void setErrorString(String errorString) {
		this.errorString = errorString;
	}

	// the IAP upgrade URL when the error code is -1001
	public String getExtraString() {
		return extraString;
	}

	public void setExtraString(String extraString) {
		this.extraString = extraString;
	}
}
