/*
 * Turns app-state backup, restore and conflict callbacks into Unity callback messages. Each method
 * builds a map of its arguments and wraps it with this proxy's object group, handler class, method
 * name and the AppStateCallback interface name, then passes it to GalnofenBridge. A conflict also
 * registers the conflict object in ObjectManager, so Unity can later pass its objectId back to
 * AppStateBridge.AppStateConflict to restore or replace.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.HashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppStateCallbackProxy extends BaseGalnofenCallbackProxy implements
		AppStateCallback {

	public AppStateCallbackProxy(String objectGroupId, String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onAppStateBackupComplete(final String owner) {
		// The double-brace map is an anonymous HashMap subclass that captures the parameters,
		// which is why they are declared final.
		JSONObject json = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppStateBackupComplete", "AppStateCallback", new HashMap<String, Object>(){{
			put("owner", owner);
		}});
		
		GalnofenBridge.sendMessageToUnity(json);
	}

	@Override
	public void onAppStateBackupFail(final String owner, final AppStateException e) {
		JSONObject json = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppStateBackupFail", "AppStateCallback", new HashMap<String, Object>(){{
			put("owner", owner);
			// Only the exception's message text is sent here, while onAppStateRestoreFail sends
			// its toString form, which also carries the class name.
			put("exception", e.getMessage());
		}});
		
		GalnofenBridge.sendMessageToUnity(json);	
	}


	@Override
	public void onAppStateRestoreComplete(final String owner) {
		JSONObject json = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppStateRestoreComplete", "AppStateCallback", new HashMap<String, Object>(){{
			put("owner", owner);
		}});
		
		GalnofenBridge.sendMessageToUnity(json);			
	}

	@Override
	public void onAppStateRestoreFail(final String owner, final AppStateException e) {
		JSONObject json = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppStateRestoreFail", "AppStateCallback", new HashMap<String, Object>(){{
			put("owner", owner);
			put("exception", e.toString());
		}});
		
		GalnofenBridge.sendMessageToUnity(json);		
	}
	
	@Override
	public void onAppStateConflict(final String owner, final AppStateConflict appStateConflict) {
		JSONObject json = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onAppStateConflict", "AppStateCallback", new HashMap<String, Object>(){{
			put("owner", owner);
			put("appStateConflict", toJson(appStateConflict));
		}});
		
		GalnofenBridge.sendMessageToUnity(json);
	}
	
	private JSONObject toJson(AppStateConflict appStateConflict) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("deviceName", appStateConflict.getDeviceName());
			jsonObject.put("hasData", appStateConflict.hasData());
			// lastModified is sent as the numeric getTime() value, not as a date object.
			jsonObject.put("lastModified", appStateConflict.getLastModified().getTime());
			jsonObject.put("data", appStateConflict.getData());
			// The objectId is put last, so if an earlier put throws, the conflict is never
			// retained and the partly filled object is returned without an id.
			jsonObject.put("objectId", ObjectManager.getInstance().retainObject(appStateConflict));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}
}
