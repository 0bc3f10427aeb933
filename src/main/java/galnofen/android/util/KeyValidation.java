package galnofen.android.util;

public class KeyValidation {
    public static final String RESERVED_PREFIX = "galnofen";

    // Names starting with "galnofen" belong to the SDK; null passes (later checks reject it).
    public static String validateReservedNamespace(String name) {
        if (name != null && name.startsWith(RESERVED_PREFIX)) {
            throw new IllegalArgumentException("reserved name: " + name);
        }
        return name;
    }
}
