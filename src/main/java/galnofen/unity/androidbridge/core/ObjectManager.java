/*
 * Process-wide singleton holding two id-keyed registries. One maps objects handed to Unity, such
 * as received messages, to ids. The other maps callback proxy groups to ids. Entries stay until
 * explicitly released.
 */
package galnofen.unity.androidbridge.core;

import android.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import galnofen.android.core.callback.GalnofenCallback;

public class ObjectManager {
	/**
	 * Keyed by the group id returned from GalnofenCallbackCenterBridge registration.
	 */
	private HashMap<String, List<GalnofenCallback>> callbackProxies = new HashMap<String, List<GalnofenCallback>>();
	/**
	 * Entries remain referenced until releaseObject is called with their id.
	 */
	private HashMap<String, Object> objects = new HashMap<String, Object>();
	private static ObjectManager INSTANCE = new ObjectManager(); 
	
	public static ObjectManager getInstance(){
		return INSTANCE;
	}
	
	public void retainCallbackProxies(String objectId, List<GalnofenCallback> list){
		callbackProxies.put(objectId, list);
	}
	
	public void releaseCallbackProxies(String objectId){
		callbackProxies.remove(objectId);
	}
	
	/**
	 * An object already held, whether the same instance or an equal one, gets its existing id back
	 * instead of a second entry. Both checks scan every entry.
	 */
	public String retainObject(Object object){
		if(!objects.containsValue(object)){
			String objectId = UUID.randomUUID().toString();
			retainObject(objectId, object);
			return objectId;
		}else{
			return getKeyByValue(object);
		}
	}
	
	public List<GalnofenCallback> getCallbackProxies(String objectId){
		return callbackProxies.get(objectId);
	}
	
	private void retainObject(String objectId, Object object){
		objects.put(objectId, object);
	}
	
	public void releaseObject(String objectId){
		objects.remove(objectId);
		Log.d("GalnofenUnityAndroidBridge", "Object released, objectId = " + objectId);
	}
	
	public Object getObject(String objectId){
		return objects.get(objectId);
	}
	
	private String getKeyByValue(Object value) {
	    for (String key : objects.keySet()) {
	        // Matches by identity first, then by equals. A null value matches only a null entry.
	        if (objects.get(key) == value || value != null && value.equals(objects.get(key))) {
	            return key;
	        }
	    }
	    return null;
	}
}
