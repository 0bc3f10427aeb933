/*
 * Carries a failed Graph API request's HTTP status and Facebook error fields. The exception
 * message is built from those fields: for example, type "T", code 100 and text "x" give "T (100):
 * x".
 */
package galnofen.android.facebook;

import galnofen.android.GalnofenException;

/**
 * A Graph API request failed: the HTTP status and Facebook's error.
 */
public class FacebookApiException extends GalnofenException {
    private static final long serialVersionUID = 1L;

    private final int requestStatusCode;
    private final String errorMessage;
    private final String errorType;
    private final int errorCode;

    public FacebookApiException(int requestStatusCode, String errorMessage, String errorType, int errorCode) {
        // Built by string concatenation, so a null type or text appears as "null" in the message.
        super(errorType + " (" + errorCode + "): " + errorMessage);
        this.requestStatusCode = requestStatusCode;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
        this.errorCode = errorCode;
    }

    public int getRequestStatusCode() {
        return requestStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorType() {
        return errorType;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
