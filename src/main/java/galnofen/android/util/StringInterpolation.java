/*
 * Fills {name} placeholders from a private copy of the given map, so later changes to that map are
 * not seen.
 */
package galnofen.android.util;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

// Replaces {name} with its value; unknown names are left as they are.
public class StringInterpolation {
    /**
     * Braces are excluded inside the name, so "{{a}}" matches only the inner "{a}" and "{}"
     * matches nothing.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]+)\\}");

    private final Map<String, String> values;

    public StringInterpolation(Map<String, String> values) {
        this.values = values == null ? new HashMap<String, String>() : new HashMap<String, String>(values);
    }

    public String interpolateString(String text) {
        if (text == null) {
            return null;
        }
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String name = m.group(1);
            String value = values.containsKey(name) ? values.get(name) : m.group();
            // A name mapped to null becomes an empty string, unlike an unknown name, which keeps
            // its braces.
            if (value == null) {
                value = "";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(value));
        }
        m.appendTail(out);
        return out.toString();
    }
}
