/*
 * A distinct AppStateException subtype, so callers can catch conflicts on their own; every
 * constructor only forwards its message and cause to the parent.
 */
package galnofen.android.appstate;

/**
 * Exception for an app state conflict.
 */
public class AppStateConflictException extends AppStateException {

	public AppStateConflictException(String detailMessage) {
		super(detailMessage);
	}

	public AppStateConflictException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public AppStateConflictException(Throwable throwable) {
		super(throwable);
	}
	
}
