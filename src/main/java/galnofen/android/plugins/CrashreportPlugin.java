/*
 * Sets up crash reporting from the plugin's envars. On init it registers itself with the callback
 * center on the default and system channels and initializes CrashReport. When the "logcat" section
 * is enabled and READ_LOGS is granted, it also turns on log capture with an optional buffer size
 * and a logcat filter string built from tag/level pairs. Envars updates reapply the logging flag,
 * size and filter. When a CrashReportCallback is added, a "previous crash" flag kept in the
 * "crashReport" shared preferences is reported to that callback and then cleared.
 */
package galnofen.android.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.core.plugin.BaseSystemPlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.core.plugin.callbacks.CallbackChangeCallback;
import galnofen.android.core.plugin.callbacks.EnvarsLifecycleCallback;
import galnofen.android.core.plugin.interfaces.SystemPlugin;
import galnofen.android.crashreport.CrashReportCallback;
import galnofen.android.crashreport.impl.CrashReport;
import galnofen.android.util.JsonHelper;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(preload = true, version = "1.0")
public class CrashreportPlugin extends BaseSystemPlugin implements
		galnofen.android.core.plugin.interfaces.Plugin, SystemPlugin, CallbackChangeCallback, EnvarsLifecycleCallback {

	private Logger log = new Logger(CrashreportPlugin.class);

	private final String KEY_LOGCAT = "logcat";
	private final String KEY_ENABLED = "enabled";
	private final String KEY_LOGSIZE = "logSize";
	private final String KEY_FILTER = "filter";
	private final String KEY_CRASHDETECT = "previousCrashDetect";

	public CrashreportPlugin() {

	}

	@Override
	public void init() {
		// Registers this plugin on both the default and the system channel before CrashReport is
		// initialized.
		this.getGalnofenServices().getCallbackCenter()
				.addCallback(
						this,
						this.getGalnofenServices().getCallbackCenter()
								.getChannelManager().getDefaultChannel(),
						this.getGalnofenServices().getCallbackCenter()
								.getChannelManager().getSystemChannel());
		CrashReport.init(this.getGalnofenContext(), this.getGalnofenServices());

		// optJSONObject gives null when "logcat" is missing or not an object, and optBoolean
		// defaults to false, so capture stays off unless it is enabled explicitly.
		final JSONObject logcatJson = getEnvars().optJSONObject(KEY_LOGCAT);
		if (logcatJson != null && logcatJson.optBoolean(KEY_ENABLED, false)) {
			// Capture is switched on only when the package holds READ_LOGS; otherwise the enabled
			// setting is just logged and ignored.
			if (getGalnofenContext().getContext().getPackageManager()
					.checkPermission(android.Manifest.permission.READ_LOGS,
							getGalnofenContext().getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
				CrashReport.setLogging(true);
				// A missing, zero or negative logSize leaves CrashReport's current size untouched.
				final int logSize = logcatJson.optInt(KEY_LOGSIZE, 0);
				if (logSize > 0)
					CrashReport.setLogSize(logSize);
				final JSONArray fJson = logcatJson.optJSONArray(KEY_FILTER);
				if (fJson != null)
					CrashReport.setFilter(getFilter(fJson));
			} else {
				log.d("Incomplete Permissions. Permission READ_LOGS is required.");
			}
		}
	}

	/**
	 * Builds a space-separated logcat filterspec, mapping levels case-insensitively: TRACE to V,
	 * DEBUG to D, INFO to I, WARNING to W, ERROR to E and SILENT to S. The default envars
	 * [{GALNOFEN, TRACE}, {*, SILENT}] give " GALNOFEN:V *:S", with a leading space. An empty
	 * array yields "". An unknown level is logged and skipped, and a non-object entry or a missing
	 * "tag" or "level" throws JSONException, which skips only that entry.
	 */
	private String getFilter(JSONArray fJson) {
		String filter = "";
		for (int i = 0; i < fJson.length(); i++) {
			try {
				JSONObject json = fJson.getJSONObject(i);
				if (json != null) {
					String level = json.getString("level");
					String tag = json.getString("tag");
					if (level.equalsIgnoreCase("TRACE")) {
						filter += " " + tag + ":V";
					} else if (level.equalsIgnoreCase("DEBUG")) {
						filter += " " + tag + ":D";
					} else if (level.equalsIgnoreCase("INFO")) {
						filter += " " + tag + ":I";
					} else if (level.equalsIgnoreCase("WARNING")) {
						filter += " " + tag + ":W";
					} else if (level.equalsIgnoreCase("ERROR")) {
						filter += " " + tag + ":E";
					} else if (level.equalsIgnoreCase("SILENT")) {
						filter += " " + tag + ":S";
					} else {
						log.d(tag + " is not a filter level.");
					}
				}
			} catch (JSONException e) {
				log.d(e);
			}
		}
		return filter;
	}

	/**
	 * By default logcat capture is off, with a size of 1000 and a filter that keeps the GALNOFEN
	 * tag at verbose and silences every other tag.
	 */
	@Override
	public JSONObject getDefaultEnvars() throws JSONException {
		final JSONObject defaultEnvars = new JSONObject();
		defaultEnvars.put(KEY_LOGSIZE, 100);
		final JSONObject logcat = new JSONObject();
		logcat.put(KEY_ENABLED, false);
		logcat.put(KEY_LOGSIZE, 1000);
		final JSONArray filter = new JSONArray();
		final JSONObject mfilter = new JSONObject();
		mfilter.put("tag", "GALNOFEN");
		mfilter.put("level", "TRACE");
		filter.put(mfilter);
		final JSONObject sfilter = new JSONObject();
		sfilter.put("tag", "*");
		sfilter.put("level", "SILENT");
		filter.put(sfilter);
		logcat.put(KEY_FILTER, filter);
		defaultEnvars.put(KEY_LOGCAT, logcat);
		return defaultEnvars;
	}

	@Override
	public void onCallbackAdd(GalnofenCallback callback) {
		// Only a CrashReportCallback triggers the check, and the callback is then fetched from the
		// callback center by its class instead of using the argument.
		if (callback instanceof CrashReportCallback) {
			SharedPreferences settings = getGalnofenContext().getContext()
					.getSharedPreferences("crashReport", Context.MODE_PRIVATE);
			boolean crashDetect = settings.getBoolean(KEY_CRASHDETECT, false);
			if (crashDetect) {
				((CrashReportCallback) getCallbackCenter().getCallback(
						CrashReportCallback.class)).onPreviousCrashDetect();
				// The flag is cleared right after the callback is notified, so each stored crash
				// flag is reported once; commit() writes it synchronously.
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(KEY_CRASHDETECT, false);
				editor.commit();
			}
		}
	}

	@Override
	public void onCallbackRemove(GalnofenCallback callback) {

	}

	@Override
	public void onEnvarsUpdate() {
		// Reapplies the logcat settings from the current envars; the logging flag is set on every
		// update, so an update can also turn capture off.
		final JSONObject envars = getEnvars();
		CrashReport.setLogging(JsonHelper.traverse(envars, KEY_LOGCAT,
				KEY_ENABLED).asBoolean());
		final int logSize = JsonHelper.traverse(envars, KEY_LOGCAT, KEY_LOGSIZE)
				.asInt();
		// As in init, a size of zero or less keeps the previous log size.
		if (logSize > 0)
			CrashReport.setLogSize(logSize);
		final JSONArray fJson = JsonHelper.traverse(envars, KEY_LOGCAT,
				KEY_FILTER).asJSONArray();
		if (fJson != null)
			CrashReport.setFilter(getFilter(fJson));
	}

	@Override
	public void onEnvarsLoaded() {
		
	}
}
