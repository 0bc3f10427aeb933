/*
 * Reads a webview's request and display settings from envars, filling in defaults, and hands them
 * out on demand. The URL, header values and payload pass through an optional StringInterpolation
 * each time they are read, and the method name chooses between a native HTTP request and an API
 * method call.
 */
package galnofen.android.plugins.webview;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import galnofen.android.util.StringInterpolation;

import org.json.JSONObject;


public class GalnofenWebViewConfiguration {
	
	private String url;
	private String method;
	private JSONObject httpHeader;
	private String httpPayload;
	private JSONObject apiParams;
	private JSONObject openInExternalBrowser;
	private StringInterpolation urlStringInterpolation;
	private GalnofenWebViewStyle galnofenWebViewStyle;
	private boolean useMethodInvocation;
	private boolean responsive;

	public GalnofenWebViewConfiguration(JSONObject envars) {
		// The method defaults to GET; the value is kept as written, so case matters later.
		method = envars.optString("method", "GET");
		httpHeader = envars.optJSONObject("httpHeader");
		// A missing header object becomes an empty one, so getHttpHeader never returns null.
		if(httpHeader == null) {
			httpHeader = new JSONObject();
		}
		// With no payload, org.json's optString yields an empty string.
		httpPayload = envars.optString("httpPayload");
		// With no baseUrl the URL stays null, and getUrl then returns null too.
		url = envars.optString("baseUrl", null);
		apiParams = envars.optJSONObject("apiParams");
		responsive = envars.optBoolean("responsive", true);
		
		if(apiParams == null) 
			apiParams = new JSONObject();
		
		// Both input forms become one object. The object form copies both flags; true or false
		// sets only "enabled"; anything else leaves it empty, so the getters fall back to enabled
		// false and activityHistory true.
		openInExternalBrowser = new JSONObject();
		Object openInExternalObj = envars.opt("openInExternalBrowser");
		// put declares JSONException; it is caught and dropped here, leaving whatever was already
		// stored.
		try {
			if (openInExternalObj instanceof JSONObject) {
				openInExternalBrowser.put("enabled", ((JSONObject)openInExternalObj).optBoolean("enabled", false));
				openInExternalBrowser.put("activityHistory", ((JSONObject)openInExternalObj).optBoolean("activityHistory", true)); 
			}
			else if (openInExternalObj instanceof Boolean) {
				openInExternalBrowser.put("enabled", ((Boolean)openInExternalObj).booleanValue());
			}
		}
		catch(Exception e) {
			
		}
		

		JSONObject styleInfo = envars.optJSONObject("style");
		// styleInfo is null when "style" is absent or not an object, and is passed on as-is.
		galnofenWebViewStyle = new GalnofenWebViewStyle(styleInfo);
	}
	
	
	
	public boolean shouldUseNativeHttpMethod()
	{
		// Matches only the exact upper-case "POST" or "GET"; "post" goes down the API method path.
		return (method != null && ("POST".equals(method) ||"GET".equals(method)));
	}
	
	public boolean shouldUseApiMethod()
	{
		// Any other non-null method name, for example a named API call, selects the API path.
		return (method != null && !("POST".equals(method) || "GET".equals(method)));
	}
	
	public String getUrl() {
		// Interpolated afresh on every call; getBaseUrl returns the raw template.
		return urlStringInterpolation != null ? urlStringInterpolation.interpolateString(url) : url;
	}
	
	public Map<String, String> getHttpHeaderInterpolated() {
		// Builds a new map on each call, reading each header value as a string before
		// interpolating it.
		Map<String, String> iHeader = new HashMap<String, String>();
		if(httpHeader != null) {
			Iterator<String> itr = httpHeader.keys();
			while(itr.hasNext()) {
				String key = itr.next();
				String value = httpHeader.optString(key);
				String iValue = urlStringInterpolation != null ? urlStringInterpolation.interpolateString(value) : value;
				iHeader.put(key, iValue);
			}
		}
		
		return iHeader;
	}
	
	public String getHttpPayloadInterpolated() {
		// Interpolated like the URL, starting from the empty string when no payload was set.
		return urlStringInterpolation != null ? urlStringInterpolation.interpolateString(httpPayload) : httpPayload;
	}
	
	public boolean isOpenInExternalBrowser() {
		return openInExternalBrowser.optBoolean("enabled", false);
	}
	
	public boolean hasActivityHistory() {
		return openInExternalBrowser.optBoolean("activityHistory", true);
	}
	
	public String getMethod() {
		return method;
	}

	public void setUrlStringInterpolation(
			StringInterpolation urlStringInterpolation) {
		// Until this is set, the interpolating getters return their raw values.
		this.urlStringInterpolation = urlStringInterpolation;
	}

	/**
	 * @return the useMethodInvocation
	 */
	public boolean isUseMethodInvocation() {
		return useMethodInvocation;
	}

	/**
	 * @param useMethodInvocation the useMethodInvocation to set
	 */
	public void setUseMethodInvocation(boolean useMethodInvocation) {
		this.useMethodInvocation = useMethodInvocation;
	}

	/**
	 * @return the galnofenWebViewStyle
	 */
	public GalnofenWebViewStyle getGalnofenWebViewStyle() {
		return galnofenWebViewStyle;
	}



	/**
	 * @return the httpPayload
	 */
	public String getHttpPayload() {
		return httpPayload;
	}






	/**
	 * @return the httpHeader
	 */
	public JSONObject getHttpHeader() {
		return httpHeader;
	}



	/**
	 * @return the baseUrl
	 */
	public String getBaseUrl() {
		return url;
	}


	/**
	 * @return the urlStringInterpolation
	 */
	public StringInterpolation getUrlStringInterpolation() {
		return urlStringInterpolation;
	}



	/**
	 * @return the apiParams
	 */
	public JSONObject getApiParams() {
		return apiParams;
	}

	public JSONObject getOpenInExternalBrowser() {
		return this.openInExternalBrowser;
	}


	/**
	 * @return the responsive
	 */
	public boolean isResponsive() {
		return responsive;
	}



	/**
	 * @param responsive the responsive to set
	 */
	public void setResponsive(boolean responsive) {
		this.responsive = responsive;
	}

}
