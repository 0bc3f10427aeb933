/*
 * Signals that an operation was refused because the application is not authorized, carrying a
 * message.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ApplicationNotAuthorizedException extends GalnofenException {
    private static final long serialVersionUID = 1L;

    public ApplicationNotAuthorizedException(String message) {
        super(message);
    }
}
