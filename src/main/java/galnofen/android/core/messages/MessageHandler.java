package galnofen.android.core.messages;

import org.json.JSONObject;

// Handles the messages of one type (the "ty" field).
public interface MessageHandler {
    String getType();

    void handleMessage(JSONObject msg);
}
