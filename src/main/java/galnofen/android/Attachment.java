/*
 * Reads an attachment's url, fileName, checksum and cargo from JSON once, into final fields.
 */
package galnofen.android;

import org.json.JSONObject;

// A file attached to a message: same fields as a getDownloadFiles entry.
public class Attachment {
    private final String url;
    private final String fileName;
    private final String checksum;
    private final JSONObject cargo;

    public Attachment(JSONObject json) {
        // A null argument is read as an empty object, so every field ends up null instead of the
        // constructor throwing.
        if (json == null) {
            json = new JSONObject();
        }
        // The null fallback keeps a missing key as null rather than an empty string.
        this.url = json.optString("url", null);
        this.fileName = json.optString("fileName", null);
        this.checksum = json.optString("checksum", null);
        // cargo is null when the key is missing or its value is not an object.
        this.cargo = json.optJSONObject("cargo");
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getChecksum() {
        return checksum;
    }

    public JSONObject getCargo() {
        return cargo;
    }
}
