/*
 * Builds the JSON envelopes sent to Unity, and the "type" field tells Unity whether it carries a
 * callback or an API result. A JSONException is printed and the partly filled object is still
 * returned.
 */
package galnofen.unity.androidbridge.core;

import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnityMessageFactory {
	/**
	 * objectGroupId and handler let Unity route the callback to the handler registered for that
	 * group. params becomes the nested "params" object.
	 */
	public static JSONObject createCallbackMessage(String objectGroupId, String handler, String method, String interfaceName, Map<String, Object> params) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("type", "callback");
			jsonObject.put("objectGroupId", objectGroupId);
			jsonObject.put("method", method);
			jsonObject.put("interface", interfaceName);
			jsonObject.put("handler", handler);
			jsonObject.put("params", new JSONObject(params));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public static JSONObject createApiMessage(String apiMethod, String method, JSONObject apiPayload, List<GalnofenException> exceptions) {
		JSONObject json = new JSONObject();
		try {
			json.put("type", "api");
			json.put("apiMethod", apiMethod);
			json.put("method", method);
			json.put("apiPayload", apiPayload);
			// The "exceptions" key appears only when a list is given, as on failures. It holds
			// each exception's message in list order.
			if (exceptions != null) {
				JSONArray eArr = new JSONArray();
				for (Exception e : exceptions) {
					eArr.put(e.getMessage());
				}
				json.put("exceptions", eArr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return json;
	}

}
