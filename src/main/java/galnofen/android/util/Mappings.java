/*
 * Maps a key to a string through a JSON per-key table with one fallback value.
 */
package galnofen.android.util;

import org.json.JSONObject;

// {"_": default, "mappings": {key: value}}: map(key) = mappings[key], else "_", else null.
public class Mappings {
    private final JSONObject json;

    public Mappings(JSONObject json) {
        this.json = json;
    }

    public String map(String key) {
        if (json == null) {
            return null;
        }
        JSONObject mappings = json.optJSONObject("mappings");
        // isNull is true for a missing key and for JSON null, so a key mapped to null also gets
        // the "_" value.
        if (mappings != null && key != null && !mappings.isNull(key)) {
            return String.valueOf(mappings.opt(key));
        }
        if (!json.isNull("_")) {
            return String.valueOf(json.opt("_"));
        }
        return null;
    }
}
