/*
 * Converts a Message, and through the second method its Attachment, into org.json objects;
 * exceptions are printed rather than thrown.
 */
package galnofen.unity.androidbridge.core.message;

import galnofen.android.Attachment;
import galnofen.android.message.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageJsonHelper {
	public static JSONObject toJson(Message message) {
		JSONObject json = new JSONObject();
		try {
			json.put("cargo", message.getCargo());
			json.put("source", message.getSource());
			// A missing attachment leaves no key, as put with null removes the name.
			json.put("attachment", toJson(message.getAttachment()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject toJson(Attachment attachment) {
		if (attachment == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject();
			json.put("cargo", attachment.getCargo());
			json.put("checksum", attachment.getChecksum());
			json.put("fileName", attachment.getFileName());
			json.put("url", attachment.getUrl());
			return json;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any failure returns null rather than a partly filled object.
		return null;
	}
}
