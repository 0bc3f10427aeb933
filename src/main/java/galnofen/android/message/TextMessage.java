/*
 * Adds getText, which picks the text for the language of the device's default locale.
 */
package galnofen.android.message;

import java.util.Locale;

import org.json.JSONObject;

// "text" is a String, or an object of texts per language with "_" as the fallback.
public class TextMessage extends Message {

    public TextMessage(JSONObject properties) {
        super(properties);
    }

    public String getText(String defaultText) {
        Object text = getProperties().opt("text");
        if (text instanceof String) {
            return (String) text;
        }
        if (text instanceof JSONObject) {
            JSONObject texts = (JSONObject) text;
            // Example: text {"en":"Hi","_":"Hello"} gives "Hi" under an English locale and "Hello"
            // under any other. Entries that are not strings are skipped.
            Object localized = texts.opt(Locale.getDefault().getLanguage());
            if (localized instanceof String) {
                return (String) localized;
            }
            Object fallback = texts.opt("_");
            if (fallback instanceof String) {
                return (String) fallback;
            }
        }
        // Reached when text is missing or of another type, or when it is an object with neither a
        // matching language nor a string "_" entry.
        return defaultText;
    }
}
