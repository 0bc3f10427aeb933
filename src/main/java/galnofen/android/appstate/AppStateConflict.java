/*
 * Holds one owner's conflicting app state, a JSON object shaped as appState.header and
 * appState.data, and lets the caller inspect it or resolve it in one of two ways. restore()
 * overwrites the owner's entries in the shared cache and in SQLite with the conflict's data.
 * replace() instead sends local state plus journal to the server through the "setAppState" API
 * call. Both first signal onRestoreStart on the system-channel status callback.
 */
package galnofen.android.appstate;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.impl.AppStateSQLiteOpenHelper;
import galnofen.android.appstate.impl.AppStateStatusCallback;
import galnofen.android.appstate.impl.Key;
import galnofen.android.appstate.impl.ValueHolder;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.exception.ApiException;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A conflicting app state for an owner, resolved by either restore() or replace().
 */
public class AppStateConflict {
	
	private final static Logger log = new Logger(AppStateConflict.class);

	private final JSONObject appstate;
	private final AppStateSQLiteOpenHelper openHelper;
	private final ConcurrentHashMap<Key, ValueHolder> cache;
	private final ApiManager apiManager;
	private final CallbackCenter callbackCenter;
	private final Encryptor encryptor;
	
	private final String owner;
	
	public AppStateConflict(JSONObject appstate, 
		CallbackCenter callbackCenter,
		AppStateSQLiteOpenHelper openHelper,
		ApiManager apiManager,
		ConcurrentHashMap<Key, ValueHolder> cache,
		Encryptor encryptor) {
		this.appstate = appstate;
		this.openHelper = openHelper;
		this.cache = cache;
		this.apiManager = apiManager;
		this.callbackCenter = callbackCenter;
		this.encryptor = encryptor;
		
		// A missing "owner" field and a null appstate both fall back to the anonymous owner, so
		// owner is never null.
		if (appstate != null) {
			owner = appstate.optString("owner", AppState.AnonymousOwner);
		} else {
			owner = AppState.AnonymousOwner;
		}
	}
	
	/**
	 * Retrieve deviceName of the appstate conflict
	 */
	public String getDeviceName() {
		return JsonHelper.traverse(appstate, "appState", "header", "deviceName").asString("");		
	}
	
	/**
	 * Retrieve last modification date of the appstate conflict
	 * @return null if no modification time is known
	 */
	public Date getLastModified() {
		// A missing field reads as 0. Any value of 0 or below gives null; 1500 gives a Date 1500
		// ms after the epoch.
		long ts = JsonHelper.traverse(appstate, "appState", "header", "lastModified").asLong(0);
		return (ts <= 0) ? null : new Date(ts);		
	}
	
	/**
	 * Does the appstate contains any data.
	 */
	public boolean hasData() {
		return JsonHelper.traverse(appstate, "appState", "data").asJSONObject()!=null;		
	}
		
	/**
	 * Retrieve json data 
	 */
	public JSONObject getData() {
		return JsonHelper.traverse(appstate, "appState", "data").asJSONObject();
	}
	
	/**
	 * Replaces the local cache and stored app state with the data of this conflict,
	 * or clears the journal if it carries no data.
	 */
	public void restore() {
		AppStateStatusCallback appStateStatusCallback = (AppStateStatusCallback) this.callbackCenter.getCallback(AppStateStatusCallback.class, this.callbackCenter.getChannelManager().getSystemChannel());
		appStateStatusCallback.onRestoreStart();
		boolean opSuccess = false;
		
		try {
			// Drops every cached entry of this owner first, so keys absent from the conflict do
			// not survive. ConcurrentHashMap allows removal while iterating its keySet.
			for (Key key : cache.keySet())
				if (key.owner.equals(owner))
					cache.remove(key);
			
			if (hasData()) {
				JSONObject data = getData();
				Iterator<String> keys = data.keys();
				
				HashMap<Key, ValueHolder> map = new HashMap<Key, ValueHolder>();
				while (keys.hasNext()) {
					String key = keys.next();
					// Keys come from data.keys(), so each lookup finds a value. Each value is
					// wrapped in a ValueHolder built with the shared encryptor.
					String value = data.optString(key);
					map.put(new Key(owner, key), new ValueHolder(value, encryptor, false));
				}
				// The cache is filled only when the database replace reports success; otherwise
				// the owner's cache entries stay removed.
				opSuccess = openHelper.replaceAppState(owner, map);
				if (opSuccess)
					cache.putAll(map);
			} else {
				// With no data, clearing the owner's journal is the whole restore, and its result
				// picks the callback.
				opSuccess = openHelper.clearJournal(owner);
			}
					
		} catch (AppStateException e) {
			log.d(e);
		}
		
		// Exactly one of the complete or fail callbacks fires, and then the status callback is
		// told the restore finished so the next backup can be handled.
		if (opSuccess) {
			getCallback(owner).onAppStateRestoreComplete(owner);
		} else {
			getCallback(owner).onAppStateRestoreFail(owner, new AppStateException("Restore Fail"));
		}
		appStateStatusCallback.onRestoreFinish();			
		appStateStatusCallback.handleNextBackup();
	}

	/**
	 * Sends the local app state merged with the journal to the server, replacing the server copy.
	 */
	public void replace() {
		AppStateStatusCallback appStateStatusCallback = (AppStateStatusCallback) this.callbackCenter.getCallback(AppStateStatusCallback.class, this.callbackCenter.getChannelManager().getSystemChannel());
		appStateStatusCallback.onRestoreStart();
				
		if (hasData()) {
			JSONObject appstate = openHelper.getAppState(owner);		
			JSONObject journals = openHelper.getJournals(owner);
			
			JSONObject json = null;
			// The stored state and the journal are combined when both exist. Otherwise whichever
			// exists is sent, or an empty object when neither does.
			if (appstate != null && journals != null) {
				json = JsonHelper.mergeJSONObject(appstate, journals);
			} else if (appstate != null) {
				json = appstate;
			} else if (journals != null) {
				json = journals;
			} else {
				json = new JSONObject();
			}
			
			try {
				JSONObject appstates = new JSONObject();
				// A blank owner, including the anonymous one, sends no "owner" field.
				if (owner != null && owner.trim().length() > 0) {
					appstates.put("owner", owner);
				}
				final JSONObject object = json;
				appstates.put("appState", new JSONObject(){{
					put("data", object);
				}});
				// Sends the last backup checksum with replace=true so the server copy is
				// overwritten.
				appstates.put("appChecksum", openHelper.getLastBackupChecksum(owner));
				appstates.put("replace", true);
				
				apiManager.execute("setAppState", appstates);
			} catch (JSONException e) {
				log.d(e);
				getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
				appStateStatusCallback.onRestoreFinish();			
				appStateStatusCallback.handleNextBackup();			
			} catch (ApiException e) {
				log.d(e);
				getCallback(owner).onAppStateRestoreFail(owner, new AppStateException(e));
				appStateStatusCallback.onRestoreFinish();			
				appStateStatusCallback.handleNextBackup();			
			}			
		} else {
			// A conflict without data needs nothing sent and is reported as a completed restore.
			getCallback(owner).onAppStateRestoreComplete(owner);
			appStateStatusCallback.onRestoreFinish();			
			appStateStatusCallback.handleNextBackup();
		}
	}
	
	/**
	 * Builds the lookup order as the given channels, then the default channel, then the system
	 * channel. For example, one owner gives [ownerChannel, default, system], an array of length 3.
	 */
	private AppStateCallback getCallback(String... channel) {
		Channel[] channels = new Channel[channel.length+2];
		int i = 0;
		for (; i < channel.length; ++i) {
			channels[i] = callbackCenter.getChannel(channel[i]);
		}
	
		channels[i] = callbackCenter.getChannelManager().getDefaultChannel();
		channels[i+1] = callbackCenter.getChannelManager().getSystemChannel();
		return (AppStateCallback) callbackCenter.getCallback(AppStateCallback.class, channels);
	}
}
