/*
 * Holds an error as type, subtype and message, read from a JSON "error" object or built directly,
 * and writes it back to JSON for the next request payload.
 */
package galnofen.android.core.api;

import org.json.JSONObject;

public class ApiError {
    private final String type;
    private final String subtype;
    private final String message;

    public ApiError(String type, String subtype, String message) {
        this.type = type;
        this.subtype = subtype;
        this.message = message;
    }

    public ApiError(JSONObject error) {
        // A missing key becomes null, not the empty string, because each optString passes null as
        // its fallback.
        this(error.optString("type", null), error.optString("subtype", null), error.optString("message", null));
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    public String getMessage() {
        return message;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            // putOpt skips null values, so absent parts are left out of the JSON.
            json.putOpt("type", type).putOpt("subtype", subtype).putOpt("message", message);
        } catch (Exception e) {
            // keys are never null
        }
        return json;
    }

    @Override
    public String toString() {
        // E.g. type NETWORK, no subtype and message "x" gives "NETWORK: x"; a null type prints as
        // "null".
        return type + (subtype == null ? "" : "/" + subtype) + (message == null ? "" : ": " + message);
    }
}
