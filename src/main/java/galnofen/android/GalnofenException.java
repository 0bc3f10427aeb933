/*
 * Checked exception carrying a message, an underlying cause, or both; each constructor passes its
 * arguments straight to Exception.
 */
package galnofen.android;

public class GalnofenException extends Exception {
    private static final long serialVersionUID = 1L;

    public GalnofenException(String message) {
        super(message);
    }

    public GalnofenException(String message, Throwable cause) {
        super(message, cause);
    }

    public GalnofenException(Throwable cause) {
        super(cause);
    }
}
