/*
 * Handles the reply to a "setAppState" call for one owner, where replace=true marks a restore and
 * otherwise a backup. A successful reply rebuilds the sent appState.data entries as Journals,
 * applies them through the open helper and reports backup or restore success or failure to the
 * owner's callback. Both handlers also notify the system-channel AppStateStatusCallback:
 * onRestoreFinish on restore outcomes, and always on failure replies. handleNextBackup is called
 * on every exit path, so queued backups continue after success or failure.
 */
package galnofen.android.appstate.impl;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import galnofen.android.appstate.AppStateCallback;
import galnofen.android.appstate.AppStateConflictException;
import galnofen.android.appstate.AppStateException;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.core.callback.CallbackCenter;
import galnofen.android.core.callback.Channel;
import galnofen.android.core.services.Encryptor;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONObject;

public class SetAppStateApiHandler extends BaseApiHandler implements ApiHandler {

	private static final Logger log = new Logger(SetAppStateApiHandler.class);
	private final AppStateSQLiteOpenHelper openHelper;
	private CallbackCenter callbackCenter;
	private Encryptor encryptor;
	
	public SetAppStateApiHandler(final CallbackCenter callbackCenter,
			final AppStateSQLiteOpenHelper openHelper,
			final Encryptor encryptor) {
		super();
		this.openHelper = openHelper;
		this.callbackCenter = callbackCenter;
		this.encryptor = encryptor;
	}

	@Override
	public String getApiMethod() {
		return "setAppState";
	}

	@Override
	public void handleResponse(final Api api, final ApiPayload apiPayload) {
		
		// Fetched up front because every exit path, including the early return, calls
		// handleNextBackup on it.
		AppStateStatusCallback appStateStatusCallback = (AppStateStatusCallback) this.callbackCenter.getCallback(
				AppStateStatusCallback.class,
				this.callbackCenter.getChannelManager().getSystemChannel());
		
		String owner = null;

		final JSONObject appstate = apiPayload.getApiParams().getParams();
		if (appstate != null) {
			owner = getOwner(appstate.optString("owner"));
		} else {
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
			appStateStatusCallback.handleNextBackup();
			return;
		}

		// A missing data object defaults to an empty one, so the loop adds nothing and an empty
		// journal list is still applied.
		JSONObject data = JsonHelper.traverse(appstate,
				new String[] { "appState", "data" }).asJSONObject(
				new JSONObject());
		List<Journal> journals = new LinkedList<Journal>();
		Iterator<String> iterator = data.keys();
		ValueHolder valueHolder = null;

		String name = null;
		String value = null;
		// Absent means false, so an unmarked request is treated as a backup.
		boolean replace = appstate.optBoolean("replace", false);
		// An AppStateException while building any entry abandons the whole batch, unlike the get
		// handler, which skips single bad entries.
		try {
			while (iterator.hasNext()) { 
				name = iterator.next();

				// null values are allowed
				if (data.isNull(name)) {
					value = null;
				} else {
					value = data.optString(name);
				}

				valueHolder = new ValueHolder(value, this.encryptor, false);
				journals.add(new Journal(new Key(owner, name), valueHolder));
			}

			// The helper's boolean result picks success or failure; replace then picks restore
			// rather than backup callbacks.
			if (openHelper.removeJournalAndApplyAppState(journals) ) {
				if (replace) {
					appStateStatusCallback.onRestoreFinish();
					getCallback(owner).onAppStateRestoreComplete(owner);
				} else {
					getCallback(owner).onAppStateBackupComplete(owner);
				}
			}
			else if (replace) {
				appStateStatusCallback.onRestoreFinish();
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {
				getCallback(owner).onAppStateBackupFail(owner,
						new AppStateException("Backup Fail"));
			}
		} catch (AppStateException e) {
			if (replace) {
				appStateStatusCallback.onRestoreFinish();
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {
				getCallback(owner).onAppStateBackupFail(owner,
						new AppStateException("Backup Fail"));
			}
		}
		
		// Reached after both the success and the caught-exception branches.
		appStateStatusCallback.handleNextBackup();
		
	}

	@Override
	public void handleFailure(final Api api, final ApiPayload apiPayload) {
		
		final JSONObject json = apiPayload.getApiParams().getParams();
		
		if(json != null) {
			final String owner = json.optString("owner");
			// Missing "replace" defaults to false, giving the backup branch.
			final boolean replace = json.optBoolean(
					"replace");

			if (replace) {
				getCallback(owner).onAppStateRestoreFail(owner,
						new AppStateException("Restore Fail"));
			} else {
				String errorSubType = apiPayload.getApiError().getSubtype();
				// A checksum mismatch on a backup is reported as an AppStateConflictException;
				// every other backup error gets a plain AppStateException.
				if ("MISMATCHED_CHECKSUM".equals(errorSubType)) {
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateConflictException("Backup Fail"));
				} else {
					getCallback(owner).onAppStateBackupFail(owner,
							new AppStateException("Backup Fail"));
				}
			}
		} else {
			// Without parameters there is no owner, so only the default and system channels are
			// notified.
			getCallback().onAppStateBackupFail(null,
					new AppStateException("Backup Fail"));
		}
		
		AppStateStatusCallback appStateStatusCallback = (AppStateStatusCallback) this.callbackCenter.getCallback(
				AppStateStatusCallback.class,
				this.callbackCenter.getChannelManager().getSystemChannel());
		// Called even for non-replace requests, unlike handleResponse, which calls it only when
		// replace is set.
		appStateStatusCallback.onRestoreFinish();
		
		appStateStatusCallback.handleNextBackup();
	}

	/**
	 * Same lookup order as the get handler: named channels, then default, then system.
	 */
	private AppStateCallback getCallback(final String... channel) {
		Channel[] channels = new Channel[channel.length + 2];
		int i = 0;
		for (; i < channel.length; i++) {
			channels[i] = this.callbackCenter.getChannel(channel[i]);
		}
		channels[i] = this.callbackCenter.getChannelManager()
				.getDefaultChannel();
		channels[i + 1] = this.callbackCenter.getChannelManager()
				.getSystemChannel();
		return (AppStateCallback) this.callbackCenter.getCallback(
				AppStateCallback.class, channels);
	}

	/**
	 * Null becomes the empty string; otherwise surrounding spaces are trimmed.
	 */
	private String getOwner(String owner) {
		return owner == null ? "" : owner.trim();
	}
}
