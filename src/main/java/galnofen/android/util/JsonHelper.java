/*
 * Reads and builds JSON: traverse walks a key path and wraps the node in Traverse, whose getters
 * turn missing, null or mistyped values into defaults; fromBundle turns intent extras into JSON,
 * parsing strings that hold JSON; mergeJSONObject builds a deep merge of two objects without
 * changing either.
 */
package galnofen.android.util;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    private static final Logger log = new Logger(JsonHelper.class);

    // Follows the keys from root; a missing key, a null root or JSON null gives the defaults.
    public static Traverse traverse(JSONObject root, String... path) {
        // Example: root {"a":{"b":"7"}} with path a, b gives a Traverse of "7", whose asInt is 7;
        // with path a, b, c the node "7" is not an object, so the result is empty and asInt gives
        // 0. A null or empty path returns root itself.
        Object node = root;
        if (path != null) {
            for (String key : path) {
                if (!(node instanceof JSONObject) || key == null) {
                    node = null;
                    break;
                }
                node = ((JSONObject) node).opt(key);
            }
        }
        return new Traverse(node);
    }

    // Bundle extras as JSON; String values that look like {..} or [..] are parsed.
    @SuppressWarnings("deprecation")
    public static JSONObject fromBundle(Bundle bundle) {
        JSONObject json = new JSONObject();
        if (bundle == null) {
            return json;
        }
        for (String key : bundle.keySet()) {
            // bundle.get is deprecated, hence the suppression; nested bundles become nested
            // objects, null values are skipped, and a key that put rejects is logged and left out.
            Object value = bundle.get(key);
            try {
                if (value instanceof Bundle) {
                    json.put(key, fromBundle((Bundle) value));
                } else if (value instanceof String) {
                    json.put(key, parseIfJson((String) value));
                } else if (value != null) {
                    json.put(key, JSONObject.wrap(value));
                }
            } catch (JSONException e) {
                log.d(e);
            }
        }
        return json;
    }

    // Deep merge into a new object: b wins, nested objects are merged.
    public static JSONObject mergeJSONObject(JSONObject a, JSONObject b) {
        JSONObject result = new JSONObject();
        // Only top-level keys of a are copied, so a itself is not changed, but nested values of a
        // that are not merged stay the same objects as in a.
        copyInto(result, a);
        if (b == null) {
            return result;
        }
        Iterator<String> keys = b.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object bv = b.opt(key);
            Object av = result.opt(key);
            try {
                // Example: a {"s":{"x":1,"y":2},"k":1} and b {"s":{"y":3},"k":"v"} give
                // {"s":{"x":1,"y":3},"k":"v"}; a key is merged only when both sides hold objects,
                // otherwise b's value replaces a's.
                if (av instanceof JSONObject && bv instanceof JSONObject) {
                    result.put(key, mergeJSONObject((JSONObject) av, (JSONObject) bv));
                } else {
                    result.put(key, bv);
                }
            } catch (JSONException e) {
                log.d(e);
            }
        }
        return result;
    }

    private static void copyInto(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (JSONException e) {
                log.d(e);
            }
        }
    }

    private static Object parseIfJson(String value) {
        // The check uses the trimmed text, but a string such as "{not json}" that fails to parse
        // comes back unchanged and untrimmed.
        String s = value.trim();
        try {
            if (s.startsWith("{") && s.endsWith("}")) {
                return new JSONObject(s);
            }
            if (s.startsWith("[") && s.endsWith("]")) {
                return new JSONArray(s);
            }
        } catch (JSONException e) {
            // not JSON after all: keep the string
        }
        return value;
    }

    public static class Traverse {
        private final Object value;

        Traverse(Object value) {
            // JSONObject.NULL is mapped to null so every getter treats a JSON null like a missing
            // key.
            this.value = value == JSONObject.NULL ? null : value;
        }

        public String asString() {
            return asString(null);
        }

        public String asString(String defaultValue) {
            return value == null ? defaultValue : value.toString();
        }

        public int asInt() {
            return asInt(0);
        }

        public int asInt(int defaultValue) {
            Number n = asNumber();
            return n == null ? defaultValue : n.intValue();
        }

        public long asLong(long defaultValue) {
            Number n = asNumber();
            return n == null ? defaultValue : n.longValue();
        }

        public boolean asBoolean() {
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
            // Only a Boolean or the string true, in any case and with padding, gives true;
            // everything else, missing included, gives false.
            return value instanceof String && "true".equalsIgnoreCase(((String) value).trim());
        }

        public JSONObject asJSONObject() {
            return asJSONObject(null);
        }

        public JSONObject asJSONObject(JSONObject defaultValue) {
            return value instanceof JSONObject ? (JSONObject) value : defaultValue;
        }

        public JSONArray asJSONArray() {
            return asJSONArray(null);
        }

        public JSONArray asJSONArray(JSONArray defaultValue) {
            return value instanceof JSONArray ? (JSONArray) value : defaultValue;
        }

        private Number asNumber() {
            if (value instanceof Number) {
                return (Number) value;
            }
            if (value instanceof String) {
                String s = ((String) value).trim();
                try {
                    // Strings are tried as a long first, then as a double: "42" gives 42, "4.9"
                    // gives 4.9 which asInt truncates to 4, and "abc" gives null and so the
                    // default.
                    return Long.valueOf(s);
                } catch (NumberFormatException e) {
                    try {
                        return Double.valueOf(s);
                    } catch (NumberFormatException e2) {
                        return null;
                    }
                }
            }
            return null;
        }
    }
}
