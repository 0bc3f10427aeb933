/*
 * Handles the reply to a "getAppState" API call for one owner. On a reply with parameters, the
 * work moves to the callback handler's thread. If the payload holds server data at appState.data,
 * the whole payload is wrapped in an AppStateConflict and handed to the owner's callback.
 * Otherwise the owner's journal JSON is read from the open helper, rebuilt as Journal objects and
 * applied, and that owner's cached entries are dropped before restore complete is reported.
 * Failures become restore-fail callbacks, with a distinct message for an unknown app state.
 */
package galnofen.android.appstate.impl;

import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflict;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiManager;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class GetAppStateApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger log = new Logger(GetAppStateApiHandler.class);
	private final ApiManager apiManager;
	private CallbackCenter callbackCenter;
	private Handler callbackHandler;
	private AppStateSQLiteOpenHelper openHelper;
	/**
	 * Value cache keyed by owner and name; the same map is handed to AppStateConflict and is
	 * purged per owner after a local restore.
	 */
	private ConcurrentHashMap<Key, ValueHolder> cache;
	private final Encryptor encryptor;

	public GetAppStateApiHandler(final CallbackCenter callbackCenter,
			final Handler callbackHandler,
			final AppStateSQLiteOpenHelper openHelper, final ApiManager apiManager,
			final ConcurrentHashMap<Key, ValueHolder> cache, final Encryptor encryptor) {
		super();
		this.callbackCenter = callbackCenter;
		this.callbackHandler = callbackHandler;
		this.openHelper = openHelper;
		this.cache = cache;
		this.apiManager = apiManager;
		this.encryptor = encryptor;
	}

	@Override
	public String getApiMethod() {
		return "getAppState";
	}

	/**
	 * A reply without parameters has no owner, so its failure goes only to the default and system
	 * channels.
	 */
	@Override
	public void handleResponse(final Api api, final ApiPayload apiPayload) {

		final JSONObject appstate = apiPayload.getApiParams().getParams();
		if (appstate != null) {

			// The owner is resolved before posting so the Runnable captures a final, trimmed
			// value.
			final String owner = getOwner(appstate.optString("owner"));
			// The database work and all callbacks for a successful reply run on callbackHandler's
			// thread, not on the caller's.
			callbackHandler.post(new Runnable() {

				@Override
				public void run() {

					final JSONObject data = JsonHelper.traverse(appstate,
							"appState", "data").asJSONObject();

					if (data != null) // contains data, present a conflict
					{
						AppStateConflict conflict = new AppStateConflict(appstate,
								callbackCenter, openHelper, apiManager, cache, encryptor);
						getCallback(owner).onAppStateConflict(owner, conflict);
					} else {

						JSONObject jsonObject = openHelper
								.getJournals(owner);
						Iterator<String> keys = jsonObject.keys();
						
						List<Journal> journals = new ArrayList<Journal>();
						
						while (keys.hasNext()) {
							try {
								String name = keys.next();
								
								// A JSON null stays a null value instead of the text "null"; an
								// entry whose Key or ValueHolder throws is logged and skipped, so
								// one bad entry does not stop the restore.
								journals.add(new Journal(
											new Key(owner, name),
											new ValueHolder(jsonObject.isNull(name) ? null : jsonObject.optString(name),
													encryptor,
													false)));

							} catch (AppStateException e) {
								log.d(e);
							}
						}
						
						openHelper.removeJournalAndApplyAppState(journals);
						// Removing while iterating a ConcurrentHashMap key set does not throw;
						// only this owner's keys are evicted and other owners keep their cached
						// values.
						for (Key key : cache.keySet())
							if (key.owner.equals(owner))
								cache.remove(key);
						
						getCallback(owner).onAppStateRestoreComplete(
								owner);
					}

				}
			});
		} else {

			getCallback().onAppStateRestoreFail(null,
					new AppStateException("Restore Fail"));
		}
	}

	@Override
	public void handleFailure(final Api api, final ApiPayload apiPayload) {

		final String owner = getOwner(apiPayload.getApiParams().getParams().optString(
				"owner"));
		
		String errorType = apiPayload.getApiError().getType();
		String errorSubType = apiPayload.getApiError().getSubtype();

		// Both type and subtype must match; any other error, including UNKNOWN_ENTITY with another
		// subtype, gives the generic message.
		if ("UNKNOWN_ENTITY".equals(errorType)
				&& "UNKNOWN_APPSTATE".equals(errorSubType)) {
			getCallback(owner).onAppStateRestoreFail(owner,
					new AppStateException("AppState not found"));
		} else {
			getCallback(owner).onAppStateRestoreFail(owner,
					new AppStateException("Restore Fail"));
		}
	}

	/**
	 * Builds the lookup order as the named channels, then default, then system; for example
	 * getCallback("p1") gives [channel p1, default, system] and getCallback() gives just [default,
	 * system].
	 */
	private AppStateCallback getCallback(String... channel) {

		Channel[] channels = new Channel[channel.length + 2];
		int i = 0;
		for (; i < channel.length; i++) {
			channels[i] = callbackCenter.getChannel(channel[i]);
		}
		channels[i] = callbackCenter.getChannelManager().getDefaultChannel();
		channels[i + 1] = callbackCenter.getChannelManager().getSystemChannel();
		return (AppStateCallback) callbackCenter.getCallback(
				AppStateCallback.class, channels);
	}

	/**
	 * Null becomes the empty string and surrounding spaces are removed, so " p1 " and "p1" resolve
	 * to the same owner channel and cache keys.
	 */
	private String getOwner(String owner) {
		return owner == null ? "" : owner.trim();
	}
}
