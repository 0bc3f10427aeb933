/*
 * Common parent of the conflict and timeout exceptions, itself a GalnofenException, so one catch
 * covers every app state failure along with other GalnofenException handling.
 */
package galnofen.android.appstate;

import galnofen.android.GalnofenException;

public class AppStateException extends GalnofenException {

	public AppStateException(String detailMessage) {
		super(detailMessage);
	}

	public AppStateException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppStateException(Throwable throwable) {
		super(throwable);
	}

}
