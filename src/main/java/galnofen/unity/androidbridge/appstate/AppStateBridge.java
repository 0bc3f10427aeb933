/*
 * Static entry points Unity calls to read and write app state per owner. Every call returns its
 * result as a string from ReturnValueMessageUtil, and an AppStateException becomes an error
 * message instead of being thrown across the bridge. The nested AppStateConflict class lets Unity
 * settle a conflict it learned of through AppStateCallbackProxy, using the objectId that proxy
 * registered in ObjectManager.
 */
package galnofen.unity.androidbridge.appstate;

import java.util.Iterator;

import galnofen.android.appstate.AppState;
import galnofen.android.appstate.AppStateException;
import galnofen.unity.androidbridge.core.ObjectManager;
import galnofen.unity.androidbridge.core.util.ReturnValueMessageUtil;

import org.json.JSONArray;

public class AppStateBridge {

	public static String get(String owner, String name) {
		try {
			return ReturnValueMessageUtil.createResultMessage(AppState.get(owner, name));
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}

	public static String set(String owner, String name, String value) {
		try {
			AppState.set(owner, name, value);
			// set has no value to report, so the no-argument result message is what signals
			// success.
			return ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}
	
	public static String getNames(String owner) {
		try {
			Iterator<String> itr = AppState.getNames(owner);
			// The names are copied out of the iterator into a JSON array, and the array's text is
			// sent tagged as a List of String.
			JSONArray jsonArray = new JSONArray();
			while(itr.hasNext()) {
				jsonArray.put(itr.next());
			}
			return ReturnValueMessageUtil.createResultMessage("List", "String", jsonArray.toString(), false);
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}
	
	public static String containsName(String owner, String name) {
		try {
			return ReturnValueMessageUtil.createResultMessage(AppState.containsName(owner, name));
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}

	public static String save(String owner) {
		try {
			AppState.save(owner);
			return ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}

	public static String backup(String owner) {
		try {
			AppState.backup(owner);
			return ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}
	
	public static String restore(String owner) {
		try {
			AppState.restore(owner);
			return ReturnValueMessageUtil.createResultMessage();			
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}
	
	public static String unset(String owner, String name) {
		try {
			AppState.unset(owner, name);
			return ReturnValueMessageUtil.createResultMessage();
		} catch (AppStateException e) {
			return ReturnValueMessageUtil.createResultMessage(e, true);
		}
	}

	public static class AppStateConflict {
		public static void restore(String objectId) {
			// An id that is unknown or refers to another type is ignored silently, so Unity gets
			// no sign that the call did nothing.
			Object obj = ObjectManager.getInstance().getObject(objectId);
			// This nested class shares the platform conflict type's simple name, so that type must
			// be written fully qualified here.
			if(obj != null && obj instanceof galnofen.android.appstate.AppStateConflict) {
				((galnofen.android.appstate.AppStateConflict)obj).restore();
			}
		}
		
		public static void replace(String objectId) {
			// Uses the same lookup as restore, but resolves the conflict with replace instead.
			Object obj = ObjectManager.getInstance().getObject(objectId);
			if(obj != null && obj instanceof galnofen.android.appstate.AppStateConflict) {
				((galnofen.android.appstate.AppStateConflict)obj).replace();
			}
		}
	}
}
