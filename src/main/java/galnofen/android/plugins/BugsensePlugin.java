/*
 * Reads the plugin's environment settings to start a BugSense crash-reporting session with the
 * configured apiKey, tagged with the device install id, and optionally limited to Wi-Fi uploads
 * and debug output. If the logcat settings object is enabled and READ_LOGS is granted, it also
 * turns on log capture. That capture takes a line count, a tag filter string built by getFilter
 * from an array of level/tag objects, or both.
 */
package galnofen.android.plugins;

import android.content.pm.PackageManager;

import com.bugsense.trace.BugSenseHandler;

import galnofen.android.core.plugin.BasePlugin;
import galnofen.android.core.plugin.anotations.Plugin;
import galnofen.android.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Plugin(version = "1.1", ensureExist="com.bugsense.trace.BugSenseHandler", preload = true)
public class BugsensePlugin extends BasePlugin implements galnofen.android.core.plugin.interfaces.Plugin {
	
	private String apiKey;
	private Logger log = new Logger(BugsensePlugin.class);
	
	
	private final String KEY_LOGCAT 				= "logcat";
	private final String KEY_ENABLED				= "enabled";
	private final String KEY_LOGSIZE				= "logSize";
	private final String KEY_FILTER 				= "filter";
	private final String KEY_DEBUG					= "debug";
	private final String KEY_SEND_DATA_OVER_WIFI_ONLY 		= "sendDataOverWifiOnly";
	
	@Override
	public void init() {
		// A missing apiKey stops init with a RuntimeException before any BugSense call is made.
		apiKey = getEnvars().optString("apiKey", null);
		if (apiKey == null)
			throw new RuntimeException("Envars: apiKey error");
		
		// This static flag is set before initAndStartSession runs, so it is already in place when
		// the session starts.
		BugSenseHandler.I_WANT_TO_DEBUG = getEnvars().optBoolean(KEY_DEBUG, false);

        BugSenseHandler.initAndStartSession(getGalnofenContext().getContext(), apiKey);
        if(getEnvars().optBoolean(KEY_SEND_DATA_OVER_WIFI_ONLY, false)){
        	BugSenseHandler.sendDataOverWiFiOnly();
        }
        BugSenseHandler.setUserIdentifier(getGalnofenContext().getDeviceId().getInstallId());

		JSONObject logcatJson = getEnvars().optJSONObject(KEY_LOGCAT);
        if (logcatJson!=null && logcatJson.optBoolean(KEY_ENABLED, false)){
        	if (getGalnofenContext().getContext().getPackageManager().checkPermission(android.Manifest.permission.READ_LOGS,getGalnofenContext().getContext().getPackageName()) == PackageManager.PERMISSION_GRANTED) {
			int logSize = logcatJson.optInt(KEY_LOGSIZE, 0);
			JSONArray fJson = logcatJson.optJSONArray(KEY_FILTER);
			BugSenseHandler.setLogging(true);
			// Logging is switched on first. A logSize above 0 and a present filter array then
			// choose which overload refines it. With logSize 0 and no filter, only
			// setLogging(true) applies.
			if (logSize > 0 && fJson != null) {
				BugSenseHandler.setLogging(logSize, getFilter(fJson));
			} else if (logSize > 0 && fJson == null) {
				BugSenseHandler.setLogging(logSize);
			} else if (logSize <= 0 && fJson != null) {
				BugSenseHandler.setLogging(getFilter(fJson));
			}
				}
				else
	        	  log.d("Incomplete Permissions. Permission READ_LOGS is required.");
        }
	}
	
	/**
	 * Each element's level is matched case-insensitively to a logcat priority letter and appended
	 * as " tag:X". For example, [{level:"debug",tag:"Net"},{level:"ERROR",tag:"Db"}] gives " Net:D
	 * Db:E". Unknown levels, and elements missing level or tag, are logged and skipped. An empty
	 * array gives "".
	 */
	private String getFilter(JSONArray fJson){
		String filter ="";
		for (int i=0; i<fJson.length();i++){
			JSONObject json;
			try {
				json = fJson.getJSONObject(i);
				if (json !=null){
					String level = json.getString("level");
					String tag = json.getString("tag");
					if (level.equalsIgnoreCase("TRACE"))
						filter =  filter + " " + tag +":V";
					else if (level.equalsIgnoreCase("DEBUG"))
						filter = filter + " " + tag +":D";
					else if (level.equalsIgnoreCase("INFO"))
						filter = filter + " " + tag +":I";
					else if (level.equalsIgnoreCase("WARNING"))
						filter = filter + " " + tag +":W";
					else if (level.equalsIgnoreCase("ERROR"))
						filter = filter + " " + tag +":E";
					else if (level.equalsIgnoreCase("SILENT"))
						filter = filter + " " + tag +":S";
					else
						log.d(tag+" is not a filter level.");
				}
			} catch (JSONException e) {
				log.d(e);
			}
		}
		return filter;
	}
}
