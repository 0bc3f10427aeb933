/*
 * Signals that a needed module was not found, built either from a message or by wrapping the
 * exception that caused it.
 */
package galnofen.android.core.exception;

import galnofen.android.GalnofenException;

public class ModuleNotFoundException extends GalnofenException {
    private static final long serialVersionUID = 1L;

    public ModuleNotFoundException(String message) {
        super(message);
    }

    public ModuleNotFoundException(Throwable cause) {
        super(cause);
    }
}
