/*
 * Static entry points Unity calls to report app events, always against
 * UnityPlayer.currentActivity; the two-argument form takes its parameters as a JSON object string.
 */
package galnofen.unity.androidbridge.appevent;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Iterator;

import galnofen.android.appevent.AppEvents;

import org.json.JSONException;
import org.json.JSONObject;

public class AppEventsBridge {
	
	public static void report(String event) {
		AppEvents.report(event, UnityPlayer.currentActivity);
	}

	public static void report(String event, String params) {
		try {
			JSONObject paramsJson = new JSONObject(params);
			HashMap<String, String> map = new HashMap<String, String>();
			Iterator<String> itr = paramsJson.keys();
			while(itr.hasNext()) {
				String key = itr.next();
				// optString turns any value into text, so {"level":3} becomes the map entry level
				// -> "3".
				String value = paramsJson.optString(key);
				map.put(key, value);
			}
			AppEvents.report(event, map, UnityPlayer.currentActivity);
		} catch (JSONException e) {
			// If the params JSON is malformed, the event is not reported at all; only the stack
			// trace is printed.
			e.printStackTrace();
		}
	}
	
}
