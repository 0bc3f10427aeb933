/*
 * Wraps a message's JSON properties and reads its cargo, source and attachment on demand.
 * Subclasses read other keys through getProperties.
 */
package galnofen.android.message;

import galnofen.android.Attachment;

import org.json.JSONObject;

// A message routed by type ("ty"); its payload is "cargo" (or "body").
public class Message {
    private final JSONObject properties;

    public Message(JSONObject properties) {
        // Null properties become an empty object, so each getter returns null instead of throwing.
        this.properties = properties == null ? new JSONObject() : properties;
    }

    public JSONObject getCargo() {
        JSONObject cargo = properties.optJSONObject("cargo");
        // Example: {"body":{"a":1}} with no cargo object returns the body object. If "cargo" is
        // present but not an object, body is still tried.
        return cargo != null ? cargo : properties.optJSONObject("body");
    }

    public String getSource() {
        return properties.optString("source", null);
    }

    public Attachment getAttachment() {
        JSONObject attachment = properties.optJSONObject("attachment");
        return attachment == null ? null : new Attachment(attachment);
    }

    protected JSONObject getProperties() {
        return properties;
    }
}
