/*
 * A Serializable Message whose content comes from the given JSON object, passed unchanged to the
 * Message constructor.
 */
package galnofen.android.pushnotification;

import java.io.Serializable;

import galnofen.android.message.Message;

import org.json.JSONObject;

public class PushMessage extends Message implements Serializable{

    public PushMessage(JSONObject properties) {
        super(properties);
    }
}
