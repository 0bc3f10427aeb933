/*
 * Collects device traits into a semicolon-separated payload. A static block loads a bundled HTML
 * page once. generateJscPayload runs that page in a hidden WebView on the main thread and blocks
 * the caller until the page reports back through the bridge object or five seconds pass.
 * injectNativeParameters then splits the payload into fields, fills chosen empty slots with build,
 * locale, time-zone and carrier values and, when allowed, device identifiers, and joins the fields
 * again. Many text values first pass through javascriptEscape.
 */
package com.telranix.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TelraNixUtil {
	/**
	 * Returns true or false or null (if this cannot be determined)
	 */
	static Boolean deviceHasVOIP (PackageManager pm) {
		// Callers must handle a null result; injectNativeParameters turns it into the text "null"
		// through String.valueOf.
		return hasSystemFeature(pm, "android.software.sip.voip");
	}

	/**
	 * Stays null if the resource is missing or unreadable, because the static block below swallows
	 * every exception.
	 */
	private static String jscPage = null;

	static {
		try {
			// A missing resource gives a null stream, so the read below throws and the catch
			// leaves jscPage null.
			InputStream is = TelraNixUtil.class.getClassLoader().getResourceAsStream("com/telranix/android/android.html");
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			while (true) {
				int read = is.read(buffer, 0, buffer.length);
				if (read == -1) break;
				b.write(buffer, 0, read);
			}
			is.close();

			// Decodes only after the whole stream is copied, so a multi-byte UTF-8 character split
			// across two 4096-byte chunks still decodes correctly.
			jscPage = b.toString("UTF-8");
		} catch (Exception e) {
			// ignore
		}
	}

	/**
	 * Waits up to 5 s for the page's payload: call it off the main thread, which creates the WebView and runs the page.
	 */
	static String generateJscPayload (final Context context) throws TelraNixException {
		// This object is both the page's callback target and the monitor this thread waits on.
		final TelraNixJavascriptInterface jsi = new TelraNixJavascriptInterface();
		// A one-element array lets the anonymous Runnables, which can only capture final locals,
		// share the WebView created on the main thread.
		final WebView[] webView = new WebView[1];
		Handler mainHandler = new Handler(Looper.getMainLooper());

		// The WebView must be built on the main thread; posting lets this thread go on to wait
		// while the page loads.
		mainHandler.post(new Runnable() {
			public void run() {
				WebView wv = new WebView(context);
				webView[0] = wv;
				wv.setWebViewClient(new WebViewClient());

				final WebSettings webSettings = wv.getSettings();
				webSettings.setJavaScriptEnabled(true);

				// The page reports by calling TelraNix.call or TelraNix.callError, which land in
				// the bridge methods.
				wv.addJavascriptInterface(jsi, "TelraNix");

				wv.getSettings().setDefaultTextEncodingName("UTF-8");
				wv.loadDataWithBaseURL(null, jscPage, "text/html", "UTF-8", null);
			}
		});

		// Fields are checked under the lock before waiting, so a result that arrived earlier is
		// not missed; wait releases the lock so the bridge can store and notify. An interrupt ends
		// the wait early and falls through to the checks below.
		synchronized (jsi) {
			try {
				if (jsi.payload == null && jsi.error == null) jsi.wait(5000);
			} catch (InterruptedException e) {
				// ignore
			}
		}
		// Posted to the same main looper after the setup Runnable, so it runs after it and
		// webView[0] is already set.
		mainHandler.post(new Runnable() {
			public void run() {
				webView[0].destroy();
			}
		});

		// An error wins even if a payload also arrived; with neither set after the wait, the
		// timeout exception is thrown.
		if (jsi.error != null) {
			throw new TelraNixException(jsi.error);
		} else if (jsi.payload == null) {
			throw new TelraNixException("Timeout while collecting JSC payload");
		}

		return jsi.payload;
	}

	static String getAndroidId (Context context) {
		try {
			// Android ID is read only when READ_PHONE_STATE is granted; otherwise, or on any
			// exception, the result is null.
			if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {

				String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
				if (androidID != null) {
					return androidID;
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return null;
	}

	static String getCarrierISO (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? javascriptEscape(manager.getNetworkCountryIso()) : null;
	}

	/**
	 * TelephonyManager.getNetworkOperator() which returns a String which is the 
	 * MCC + MNC where MCC is Mobile Country Code and MNC is Mobile Network Code.
	 */
	static String getCarrierMCC (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = manager != null ? manager.getNetworkOperator() : null;
		// The operator string is MCC then MNC: "310260" gives MCC "310" here and MNC "260" below.
		// Strings of three characters or fewer give null.
		return op != null && op.length() > 3 ? javascriptEscape(op.substring(0, 3)) : null;
	}

	/**
	 * TelephonyManager.getNetworkOperator() which returns a String which is the 
	 * MCC + MNC where MCC is Mobile Country Code and MNC is Mobile Network Code.
	 */
	static String getCarrierMNC (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String op = manager != null ? manager.getNetworkOperator() : null;
		return op != null && op.length() > 3 ? javascriptEscape(op.substring(3)) : null;
	}

	static String getCarrierName (Context context) {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return manager != null ? javascriptEscape(manager.getNetworkOperatorName()) : null;
	}

	static String getDeviceDstActive () {

		TimeZone tz = TimeZone.getDefault();
		// Returns "true" or "false" for the current moment, unescaped.
		return String.valueOf(tz.inDaylightTime(new Date()));
	}

	static String getDeviceDstSupported () {

		TimeZone tz = TimeZone.getDefault();
		// Reports whether the zone observes daylight time at all, not whether it is in effect now.
		return String.valueOf(tz.useDaylightTime());
	}

	/**
	 * device level Device ID in TelephonyManager.getDeviceId()
	 */
	static String getDeviceId (Context context) {

		String deviceId = null;
		// Null unless READ_PHONE_STATE is granted and a TelephonyManager exists; the ID is stored
		// unescaped.
		if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)) {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager != null) {
				deviceId = telephonyManager.getDeviceId();
			}
		}
		return deviceId;
	}

	static String getDeviceModel () {
		String model = Build.MODEL;
		return model == null
				? ""
				: javascriptEscape(model);
	}

	static String getDeviceOSVersion () {
		String osVersion = Build.DISPLAY;
		return osVersion == null
				? ""
				: javascriptEscape(osVersion);
	}

	/**
	  * sets a Date to summer time and then uses Calendar.get() to calculate offset  
	  */
	static String getDeviceSummerTZOffset () {

		Calendar cal_summer = Calendar.getInstance();
		// Sets a fixed July date. Offset is zone plus DST in ms, sign dropped, in minutes: +1 h
		// with 1 h DST gives 7,200,000 ms, so 120; −5 h with DST gives |−14,400,000|, so 240.
		cal_summer.set(2001, Calendar.JULY, 1);
		int offset =  cal_summer.get(Calendar.ZONE_OFFSET) + cal_summer.get(Calendar.DST_OFFSET);
		offset = Math.abs(offset);
		offset = offset / (60 * 1000);

		return javascriptEscape(String.format("%d", offset));
	}

	static String getDeviceUserLang () {
		String lang = Locale.getDefault().getLanguage();
		return lang == null
				? ""
				: javascriptEscape(lang);
	}

	/**
	 * returns the default time offset truncated to whole hours
	 */
	static String getDeviceUserTz () {
		TimeZone tz = TimeZone.getDefault();
		// Integer division truncates toward zero and ignores DST: +5:30 (19,800,000 ms) gives 5,
		// and −3:30 gives −3; the sign is kept.
		Integer rawOffset = tz.getRawOffset() / (60 * 60 * 1000);
		return rawOffset == null
				? ""
				: javascriptEscape(rawOffset.toString());
	}

	/**
	  * sets a Date to winter time and then uses Calendar.get() to calculate offset  
	  */
	static String getDeviceWinterTzOffset () {

		Calendar cal_winter = Calendar.getInstance();
		// Same minute calculation as the summer value, using a fixed January date.
		cal_winter.set(2001, Calendar.JANUARY, 1);
		int offset =  cal_winter.get(Calendar.ZONE_OFFSET) + cal_winter.get(Calendar.DST_OFFSET);
		offset = Math.abs(offset);
		offset = offset / (60 * 1000);

		return javascriptEscape(String.format("%d", offset));
	}

	/**
	 * SIM serial number from TelephonyManager.getSimSerialNumber()
	 */
	static String getSimSerialNumber (Context context) {
		try {
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Any exception, including a missing TelephonyManager or a denied permission, yields
			// null; no permission check is made first.
			return telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			return null;
		}
	}

	static String getWifiMac (Context context) {
		String wifiMac = null;
		try {
			// The MAC is read only with ACCESS_WIFI_STATE granted; otherwise null.
			if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)) {
				
				WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
				
				if(wm != null) {
					WifiInfo wifiInfo = wm.getConnectionInfo();
					if(wifiInfo != null) {
						wifiMac = wifiInfo.getMacAddress();
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return wifiMac;
	}

	/**
	 * Calls PackageManager.hasSystemFeature via reflection; returns null if the result cannot be determined.
	 */
	private static Boolean hasSystemFeature (PackageManager pm, String feature) {
		Boolean retVal = null;
		try {
			// Scans declared methods for a one-argument hasSystemFeature and invokes it; if none
			// matches, the result stays null.
			Method[] methods = PackageManager.class.getDeclaredMethods();
			for (int i = 0; i < methods.length; i++) {
				if (methods[i].getName().equals("hasSystemFeature") && methods[i].getParameterTypes().length == 1) {
					Object result = methods[i].invoke(pm, feature);
					if (result instanceof Boolean) {
						retVal = (Boolean)result;
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return retVal;
	}

	/**
	 * pads the payload with empty fields and inserts any missing native values
	 */
	static String injectNativeParameters (Context context, String payload, boolean canIdentifyDevice) {

		// Twelve extra separators add empty trailing fields, and split with limit -1 keeps them.
		// For example "a;b" becomes 14 fields. Indexes past the array end are skipped by
		// setFieldIfEmpty.
		payload += ";;;;;;;;;;;;";
		String data[] = payload.split(";", -1);

		// initialise device parameter fields
		data[1] = "018";
		setFieldIfEmpty(29, data, getDeviceModel());
		setFieldIfEmpty(31, data, getDeviceOSVersion());
		setFieldIfEmpty(32, data, getDeviceUserLang());
		setFieldIfEmpty(44, data, getDeviceUserTz());
		setFieldIfEmpty(55, data, getDeviceWinterTzOffset());
		setFieldIfEmpty(56, data, getDeviceSummerTZOffset());
		setFieldIfEmpty(42, data, getDeviceDstActive());
		setFieldIfEmpty(41, data, getDeviceDstSupported());

		// init generated time values
		long millis = System.currentTimeMillis();
		// One millis value feeds both fields 43 and 57, so they describe the same instant.
		setFieldIfEmpty(43, data, String.valueOf(millis));
		// Full date and time in the device locale, escaped because it can hold spaces and commas.
		String deviceTime = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL).format(new Date(millis));
		setFieldIfEmpty(57, data, TelraNixUtil.javascriptEscape(deviceTime));

		// init contextual device parameter fields
		setFieldIfEmpty(83, data, String.valueOf(TelraNixUtil.deviceHasVOIP(context.getPackageManager())));
		setFieldIfEmpty(84, data, getCarrierName(context));
		setFieldIfEmpty(85, data, getCarrierISO(context));
		setFieldIfEmpty(86, data, getCarrierMCC(context));
		setFieldIfEmpty(87, data, getCarrierMNC(context));
		
		// Identifier fields are filled only when the caller allows it; otherwise they keep
		// whatever the page supplied.
		if (canIdentifyDevice) {
			String wifiMac = getWifiMac(context);
			// MAC and SIM serial are stored as SHA-1 hex, while Android ID and device ID are
			// stored raw.
			setFieldIfEmpty(88, data, (wifiMac == null ? null : sha1(wifiMac)));
			setFieldIfEmpty(89, data, getAndroidId(context));
			setFieldIfEmpty(90, data, getDeviceId(context));
			String simSerialNumber = getSimSerialNumber(context);
			setFieldIfEmpty(91, data, (simSerialNumber == null ? null : sha1(simSerialNumber)));
		}

		// Padding fields remain in the output as trailing empty fields.
		return TextUtils.join(";", data);
	}

	/**
	 * Letters, digits and @*_+-./ pass through; other characters below 0x100 become %XX and the
	 * rest %uXXXX. "a b" gives "a%20b", "é" gives "%E9", "€" gives "%u20AC". A semicolon becomes
	 * %3B, so escaped values cannot split fields. A null input throws.
	 */
	static String javascriptEscape (String str) {
		StringBuilder builder = new StringBuilder();

		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);

			if (ch >= '0' && ch <= '9' || ch >= 'A' && ch <= 'Z' || ch >= 'a' && ch <= 'z'
					|| ch == '@' || ch == '*' || ch == '_' || ch == '+' || ch == '-' || ch == '.' || ch == '/') {
				builder.append(ch);
			} else if (ch < 0x100) {
				builder.append(String.format("%%%02X", (int)ch));
			} else {
				builder.append(String.format("%%u%04X", (int)ch));
			}
		}

		return builder.toString();
	}

	static void setFieldIfEmpty (int index, String[] data, String val) {
		// Writes only into an existing empty field, so non-empty page values win; a null value is
		// stored as "".
		if (index >= 0 && index < data.length && data[index] != null && data[index].length() == 0) {
			data[index] = (val == null ? "" : val);
		}
	}

	private static String sha1 (String data) {
		try {
			// Null only if UTF-8 is unsupported; callers then store "" in the field.
			return sha1(data.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// ignore
		}

		return null;
	}

	private static String sha1 (byte[] data) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(data);

			StringBuilder result = new StringBuilder(40);
			for (byte b: digest) {
				// Masking with 0xff avoids negative sign-extended values, and single-digit hex
				// gets a leading zero so each byte is two lowercase characters.
				String s = Integer.toHexString(b & 0xff);
				if (s.length() == 1)  result.append("0");
				result.append(s);
			}

			return result.toString();
		} catch (Exception e) {
			// ignore
		}

		return null;
	}
}
