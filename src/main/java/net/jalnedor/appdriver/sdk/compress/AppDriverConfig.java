/*
 * Holds the SDK's process-wide settings in static fields. initialize stores the app id, SDK key
 * and Context, then fills in the app version, the carrier names and a root flag. Unless setRefresh
 * already supplied one, it also builds a deep-link prefix from the app's packaged manifest.
 * getDeviceId derives a SHA-256 hex of the telephony device id lazily, getCachedDeviceId keeps
 * that value, and setUserId can replace the cached value. getDeviceId and loadDeepLinkPrefix read
 * the shared context field, so initialize must run first; until then getDeviceId returns the empty
 * string.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AppDriverConfig {
	/**
	 * AppDriverSDK が利用するアプリケーションのIDです
	 */
	public static int appId = 0;

	/**
	 * AppDriverSDK が利用するSDKキーです
	 */
	public static String sdkKey = "";

	/**
	 * 接続しているネットワークの名前です
	 */
	static String networkOperator = "";

	/**
	 * 設定されているSIMカードの事業者の名前です
	 */
	static String simOperator = "";

	/**
	 * デバイスID
	 */
	private static String deviceId = "";

	/**
	 * アプリケーションのバージョンです
	 */
	public static String appVersion = "";

	/**
	 * refresh パラメータの間隔です
	 */
	static int refreshPeriod = 0;

	/**
	 * ディープリンクアクセス時の文字列です
	 */
	static String deepLinkPrefix = null;

	/**
	 * デバイスがroot化されているか否か
	 */
	public static boolean deviceRooted = false;

	/**
	 * SDKのトラッキング計測設定です
	 */
	public static Boolean trackingEnabled = null;

	/**
	 * ユーザーIDです
	 */
	static String userId;

	/**
	 * isReportingEnabled で返されるフラグです
	 */
	private static Boolean reportingEnabled = false;

	/**
	 * Contextです
	 */
	public static Context context;

	/**
	 * Asks getDeviceId only while the cache is null, so an empty result is cached and never asked
	 * again. After setUserId with a non-null id, this returns that user id instead of the hashed
	 * device id.
	 */
	static String getCachedDeviceId() {
		if (cachedDeviceId == null) {
			cachedDeviceId = getDeviceId();
		}
		return cachedDeviceId;
	}
	private static String cachedDeviceId;

	/**
	 * Reads every data tag in the packaged AndroidManifest.xml and keeps the last scheme and host
	 * attributes seen, so with several intent filters the final tag wins. Parse errors are
	 * swallowed and keep whatever was gathered up to that point.
	 */
	private static void loadDeepLinkPrefix() {
		String scheme = null;
		String host = null;
		XmlResourceParser parser = null;
		try {
			Context packageContext = context.createPackageContext(context.getPackageName(), 0);
			AssetManager assetManager = packageContext.getAssets();
			parser = assetManager.openXmlResourceParser("AndroidManifest.xml");
			int eventType = parser.getEventType();

			// Event types other than START_TAG and END_DOCUMENT fall through the switch, and the
			// loop reads the next event.
			parse: while (true) {
				eventType = parser.next();
				switch (eventType) {
				case XmlPullParser.START_TAG:
					if ("data".equals(parser.getName())) {
						for (int i = 0; i < parser.getAttributeCount(); ++i) {
							if (parser.getAttributeName(i).equals("scheme")) {
								scheme = parser.getAttributeValue(i);
							} else if (parser.getAttributeName(i).equals("host")) {
								host = parser.getAttributeValue(i);
							}
							AppDriverUtil.logInfo("attr", parser.getAttributeName(i));
							AppDriverUtil.logInfo("attr", parser.getAttributeValue(i));
						}
					}
					break;
				case XmlPullParser.END_DOCUMENT:
					break parse;
				}
			}
		} catch (NameNotFoundException e) {
		} catch (IOException e) {
		} catch (XmlPullParserException e) {
		} finally {
			// Closes the parser on success and on every caught failure.
			if (parser != null) {
				parser.close();
			}
		}

		if (scheme != null) {
			if (host == null) {
				host = "undefined";
			}
			AppDriverConfig.deepLinkPrefix = scheme + "://" + host + "/";
		}
	}

	/**
	 * A non-null prefix set before initialize stops initialize from reading the manifest. Passing
	 * null lets that lookup happen.
	 */
	public static void setRefresh(int refreshPeriod, String deepLinkPrefix) {
		AppDriverConfig.refreshPeriod = refreshPeriod;
		AppDriverConfig.deepLinkPrefix = deepLinkPrefix;
	}

	public static void initialize(int appId, String sdkKey, Context ctx) {
		AppDriverConfig.appId = appId;
		AppDriverConfig.sdkKey = sdkKey;
		context = ctx;

		// A failed lookup leaves appVersion unchanged, which is the empty string by default.
		// Example: versionName 1.2 with versionCode 5 gives 1.2-5.
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			if (packageInfo.versionName != null) {
				appVersion = new StringBuilder(packageInfo.versionName)
					.append("-").append(packageInfo.versionCode).toString();
			} else {
				appVersion = "not defined";
			}
		} catch (NullPointerException e) {
		} catch (NameNotFoundException e) {
		}

		TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		networkOperator = AppDriverUtil.nullToEmpty(telMgr.getNetworkOperatorName());
		simOperator = AppDriverUtil.nullToEmpty(telMgr.getSimOperatorName());

		// Only this one su path is checked, and the flag is set to true but never reset here.
		if ((new File("/system/bin/su")).exists()) {
			deviceRooted = true;
		}

		if (deepLinkPrefix == null) {
			loadDeepLinkPrefix();
		}
	}

	public static void setSandboxMode(Boolean sandboxMode) {
		AppDriverUtil.setSandboxMode(sandboxMode);
	}

	/**
	 * A null id falls back to AppDriverUtil.getOrCreateUuid and leaves the device-id cache as is.
	 * A given id also overwrites the cache that getCachedDeviceId returns.
	 */
	public static void setUserId(String userId) {
		if (userId == null) {
			AppDriverConfig.userId = AppDriverUtil.getOrCreateUuid();
		} else {
			cachedDeviceId = userId;
			AppDriverConfig.userId = userId;
		}
	}

	/**
	 * reportingEnabled の値を取得します
	 *
	 * @return reportingEnabled の値
	 */
	static boolean isReportingEnabled() {
		return reportingEnabled;
	}

	/**
	 * Queries TelephonyManager again whenever the stored id is empty and a context exists, so a
	 * device without an id is asked on each call. A non-empty id is stored only as its SHA-256
	 * hex.
	 */
	public static String getDeviceId() {
		if ((deviceId == null || "".equals(deviceId)) && context != null) {
			TelephonyManager telMgr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String id = AppDriverUtil.nullToEmpty(telMgr.getDeviceId());
			if (!id.equals("")) {
				id = AppDriverUtil.sha256Hex(id);
			}
			deviceId = id;
		}
		return deviceId;
	}

	public static void setDevelopmentMode(Boolean developmentMode) {
		AppDriverUtil.setDevelopmentMode(developmentMode);
	}

	public static void setReportingEnabled(Boolean reportingEnabled) {
		AppDriverConfig.reportingEnabled = reportingEnabled;
	}
}
