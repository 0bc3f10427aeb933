/*
 * Lets Unity subscribe to Galnofen callbacks by naming proxy classes in JSON. Registration creates
 * each proxy by reflection and registers it with Galnofen for the listed events, using add or set.
 * It then stores the group of proxies in ObjectManager under a fresh UUID and returns that id.
 * Unity passes the id back as "objectId" to removeCallback, which unregisters every proxy in the
 * group and forgets it.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import galnofen.android.Galnofen;
import galnofen.android.core.callback.GalnofenCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCallbackCenterBridge {
	public static String addCallback(String jsonString) {
		return registerCallback(jsonString, false);
	}

	public static String setCallback(String jsonString) {
		return registerCallback(jsonString, true);
	}

	/**
	 * Expects input like
	 * {"interfaces":[{"androidProxyClass":"...","unityHandlerClass":"..."}],"events":["..."]}.
	 * Returns null when the JSON cannot be parsed or "interfaces" is absent. An empty or fully
	 * skipped interfaces array still returns an id, and that id holds an empty group.
	 */
	private static String registerCallback(String jsonString, boolean setCallback) {
		Log.d("UnityAndroidBridge", "onMessage :" + jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String objectGroupId = UUID.randomUUID().toString();
			JSONArray interfaces = jsonObject.optJSONArray("interfaces");
			// A missing "events" array becomes an empty String[]. Every proxy in the group
			// receives the same event list.
			JSONArray evs = jsonObject.optJSONArray("events");
			if (objectGroupId != null && interfaces != null) {
				List<GalnofenCallback> callbacks = new ArrayList<GalnofenCallback>();
				try {
					// register interfaces
					for (int i = 0; i < interfaces.length(); i++) {
						JSONObject interfaceInfo = interfaces.getJSONObject(i);
						String androidProxyClass = interfaceInfo.optString("androidProxyClass", null);
						String unityHandlerClass = interfaceInfo.optString("unityHandlerClass", null);
						// An entry lacking either class name is silently skipped.
						if (androidProxyClass != null && unityHandlerClass != null) {
							try {
								Class<GalnofenCallback> iface = GalnofenCallback.class;
								Class proxyClazz = Class.forName(androidProxyClass);
								// A class that does not implement GalnofenCallback is ignored. A
								// class that does must have a public (String, String) constructor
								// taking the group id and the Unity handler class, as
								// TextMessageCallbackProxy does.
								if (iface.isAssignableFrom(proxyClazz)) {
									Constructor constructor = proxyClazz.getConstructor(String.class, String.class);
									Object proxy = constructor.newInstance(objectGroupId, unityHandlerClass);
									if (setCallback) {
										Galnofen.setCallback((GalnofenCallback) proxy, toStringArr(evs));
									} else {
										Galnofen.addCallback((GalnofenCallback) proxy, toStringArr(evs));
									}
									callbacks.add((GalnofenCallback) proxy);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					// Keeping the list is what lets removeCallback find these proxies again by
					// group id.
					ObjectManager.getInstance().retainCallbackProxies(objectGroupId, callbacks);
					Log.d("UnityAndroidBridge", "callback added, objectGroupId:" + objectGroupId);
					return objectGroupId;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;

	}
	
	/**
	 * An unknown or absent objectId yields no stored proxies, so nothing is unregistered. Invalid
	 * JSON is only printed.
	 */
	public static void removeCallback(String jsonString) {
		Log.d("UnityAndroidBridge", "onMessage :" + jsonString);
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			String objectId = jsonObject.optString("objectId", null);
			JSONArray evs = jsonObject.optJSONArray("events");
			List<GalnofenCallback> proxies  = ObjectManager.getInstance().getCallbackProxies(objectId);
			if (proxies != null) {
				for(GalnofenCallback proxy: proxies){
					Galnofen.removeCallback(proxy, toStringArr(evs));
				}
				
				// The group is dropped after all of its proxies are unregistered, so repeating the
				// call with the same id does nothing.
				ObjectManager.getInstance().releaseCallbackProxies(objectId);
				Log.d("UnityAndroidBridge", "callback removed, objectId:" + objectId);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an empty array for null. Non-string elements are converted to text, so ["a", 3]
	 * becomes {"a", "3"}.
	 */
	private static String[] toStringArr(JSONArray jsonArray) {
		if (jsonArray == null) {
			return new String[0];
		}
		String[] events = new String[jsonArray.length()];
		for (int i = 0; i < jsonArray.length(); i++) {
			events[i] = jsonArray.optString(i);
		}
		return events;
	}
}
