/*
 * Builds JSON result strings with the fields type, subType, value and shouldThrowException. The
 * shorter overloads default the value to null and the flag to false, then pass everything to the
 * four-argument form.
 */
package galnofen.unity.androidbridge.core.util;

import org.json.JSONException;
import org.json.JSONObject;

public class ReturnValueMessageUtil {

    public static String createResultMessage() {
        return createResultMessage(null);
    }

    public static String createResultMessage(Object value) {
        return createResultMessage(value, false);
    }

    public static String createResultMessage(Object value, boolean shouldThrowException) {
        // A null value is reported with the type "void".
        String type = "void";
        if (value != null) {
            type = value.getClass().getSimpleName();
        }
        Object messageValue = null;
        // Only these five types pass through as values. An Exception is reduced to its message,
        // and any other object keeps its simple class name as the type but sends a null value. For
        // example, 3L gives type "Long" with value 3.
        if (value instanceof String || value instanceof Integer || value instanceof Boolean || value instanceof Long || value instanceof Double ) {
            messageValue = value;
        } else if (value instanceof Exception) {
            messageValue = ((Exception) value).getMessage();
        }

        return createResultMessage(type, null,  messageValue, shouldThrowException);
    }

    public static String createResultMessage(String type, String subType, Object value, boolean shouldThrowException) {
        JSONObject rJson = new JSONObject();
        try {
            rJson.put("type", type);
            rJson.put("subType", subType);
            rJson.put("value", value);
            rJson.put("shouldThrowException",shouldThrowException);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rJson.toString();
    }
}
