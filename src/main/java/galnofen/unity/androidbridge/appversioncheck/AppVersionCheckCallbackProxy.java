/*
 * Forwards new-version notices to Unity. The NewAppVersion is registered in ObjectManager and sent
 * as its objectId plus the critical-update flag, inside a callback message tagged with this
 * proxy's object group, handler class and the AppVersionCallback interface name.
 */
package galnofen.unity.androidbridge.appversioncheck;

import java.util.HashMap;

import galnofen.android.appversioncheck.AppVersionCallback;
import galnofen.android.appversioncheck.NewAppVersion;
import galnofen.unity.androidbridge.core.BaseGalnofenCallbackProxy;
import galnofen.unity.androidbridge.core.GalnofenBridge;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.UnityMessageFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class AppVersionCheckCallbackProxy extends BaseGalnofenCallbackProxy implements AppVersionCallback {
	
	public AppVersionCheckCallbackProxy(String objectGroupId,
			String handlerClass) {
		super(objectGroupId, handlerClass);
	}

	@Override
	public void onNewAppVersionAvailable(final NewAppVersion newAppVersion) {
		JSONObject msgJson = UnityMessageFactory.createCallbackMessage(getObjectGroupId(), getHandlerClass(), "onNewAppVersionAvailable", "AppVersionCallback", new HashMap<String, Object>(){{
			put("newAppVersion", toJson(newAppVersion));
		}});
		
		GalnofenBridge.sendMessageToUnity(msgJson);		
	}
	
	private JSONObject toJson(NewAppVersion newAppVersion) {
		JSONObject jsonObject = new JSONObject();
		try {
			// This registration is what lets AppVersionCheckBridge.NewAppVersion.gotoAppStore find
			// the object again from the id Unity sends back.
			jsonObject.put("objectId", ObjectManager.getInstance().retainObject(newAppVersion));
			jsonObject.put("isCriticalUpdate", newAppVersion.isCriticalUpdate());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

}
