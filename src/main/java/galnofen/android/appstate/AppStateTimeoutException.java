/*
 * A separate AppStateException subtype, so timeouts can be caught apart from conflicts; each
 * constructor only passes message and cause upward.
 */
package galnofen.android.appstate;

public class AppStateTimeoutException extends AppStateException {

	public AppStateTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public AppStateTimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppStateTimeoutException(Throwable throwable) {
		super(throwable);
	}

}
