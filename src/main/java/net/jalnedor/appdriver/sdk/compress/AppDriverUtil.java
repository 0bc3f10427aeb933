/*
 * Static helpers shared by the tracking code: mode-gated logging, file reads and writes in
 * app-private storage, date formatting, choice of server base URL, request signing and a
 * reachability ping. Two static flags, development and sandbox mode, decide which log messages
 * appear and which base URL is returned, and the appdriver.url system property overrides both URL
 * choices. The reachability check keeps its verdict in AppDriverConfig.trackingEnabled and writes
 * a stop marker file, so a refusal lasts across restarts for the same app version. The file
 * helpers need AppDriverConfig.context to be set first; readFile and writeFile swallow failures
 * and return null or do nothing.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Final, and every member is static, so it is used only through static calls.
 */
public final class AppDriverUtil {

    // ----------------------- Server/Sandbox/App ------------- //
    private static Boolean developmentMode = false;

    /**
     * Gates logInfo, logError and logException and selects the sandbox URLs, unless
     * developmentMode is also true, because developmentMode is checked first everywhere.
     */
    private static Boolean sandboxMode = false;

    // ----------------------- Generic Methods ------------- //
    private static StringBuilder concatStrings(String... strings) {
        // Joins the parts in order into a new builder that the caller can keep appending to, as
        // isServerReachable does when it adds the query string.
        StringBuilder tempString = new StringBuilder();
        for (String s : strings) {
            tempString.append(s);
        }
        return tempString;
    }

    // ----------------------- Logging ------------- //

    static void logVerbose(String tag, String msg) {
        // Verbose messages appear only in development mode, while the three helpers below are
        // gated on sandbox mode, so the two flags turn on different sets of messages.
        if (developmentMode) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String tag, String msg) {
        if (sandboxMode) {
            Log.i(tag, msg);
        }
    }

    public static void logException(String tag, String msg, Throwable tr) {
        if (sandboxMode) {
            // Only the throwable's toString is logged, not its stack trace.
            Log.e(tag, msg + ": " + tr.toString());
        }
    }

    public static void logError(String tag, String msg) {
        if (sandboxMode) {
            Log.e(tag, msg);
        }
    }

    // ----------------------- File Methods ------------- //
    public static FilenameFilter createFilenameFilter(final String filePattern) {
        return new RegexFilenameFilter(filePattern);
    }

    static boolean fileExists(String fileName) {
        // Looks in the app's private files directory, the same place openFileOutput and
        // openFileInput use, so it matches writeFile and readFile.
        return AppDriverConfig.context.getFileStreamPath(fileName).exists();
    }

    public static void writeFile(String filename, String message) {
        try {
            // Without MODE_APPEND the file is truncated, so after a successful call it holds
            // exactly message.
            FileOutputStream fos = AppDriverConfig.context.openFileOutput(filename,
                    Context.MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));
            writer.append(message);
            // Closing the writer flushes the buffered text into fos; without this the file could
            // be left empty.
            writer.close();
            fos.close();
        } catch (NullPointerException e) {
            // write failures are ignored
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    static String readFile(String fileName) {
        logVerbose("AppDriverUtil", fileName);
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = AppDriverConfig.context.openFileInput(fileName);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);
            String line = null;

            // readLine strips line endings and the lines are appended with no separator, so a
            // multi-line file comes back as one joined string; an existing empty file gives ""
            // rather than null.
            while ((line = bufReader.readLine()) != null) {
                text.append(line);
            }
            bufReader.close();
            isr.close();
            fis.close();
        } catch (NullPointerException e) {
            // A null context, a missing file and a read error all return null, and callers such as
            // getOrCreateUuid and ensureDataFile treat null as "file absent".
            return null;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        }

        return text.toString();
    }

    // ----------------------- Date/Time Methods ------------ //
    private static DateFormat getDateFormat() {
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        // The pattern has no zone offset, so formatDate and parseDate must use this same zone for
        // a stored string to map back to the same instant.
        format.setTimeZone(TimeZone.getTimeZone("JST"));
        return format;
    }

    static String formatDate(Date date) {
        return getDateFormat().format(date);
    }

    static Date parseDate(String dateString) {
        Date parsed = null;
        try {
            // Text that does not match the pattern leaves parsed null; the exception is only
            // logged.
            parsed = getDateFormat().parse(dateString);
        } catch (ParseException e) {
            AppDriverUtil.logException("AppDriverUtil", "convertStringToDate", e);
        }
        return parsed;
    }

    // ----------------------- Server URL Methods ------------- //
    // the setting "appdriver.url" (a system property) points every host at one server, e.g. one on this machine
    static String getGyroUrl() {
        // getServerUrl returns the property value unchanged, so here it must end in a slash for
        // gyro/ to become its own path segment.
        if (System.getProperty("appdriver.url") != null) {
            return System.getProperty("appdriver.url") + "gyro/";
        }
        // Order of precedence: system property, then development mode, then sandbox mode, then
        // production.
        if (developmentMode) {
            return "http://203.0.113.38:3009/";
        }
        if (sandboxMode) {
            return "";
        } else {
            return "http://gyro.tracker.example/";
        }
    }

    public static String getServerUrl() {
        if (System.getProperty("appdriver.url") != null) {
            return System.getProperty("appdriver.url");
        }
        if (developmentMode) {
            return "http://203.0.113.38/";
        }
        if (sandboxMode) {
            return "http://sandbox.tracker.example/";
        } else {
            return "http://tracker.example/";
        }

    }

    static boolean isServerReachable() {

        // a 401 response stops SDK functions for this app version; failed requests are retried later
        boolean isReachable = false;

        // A verdict cached earlier in this process wins, so the file check and ping run only while
        // trackingEnabled is null.
        if (AppDriverConfig.trackingEnabled != null) {
            isReachable = AppDriverConfig.trackingEnabled;
        } else {
            // The marker file holds the app version that got a 401, and it blocks only while the
            // running version matches, so a new app version pings again.
            String stopSdkFilename = concatStrings("appdriver_", "stop_sdk").toString();
            String stopSdkSetVersion = readFile(stopSdkFilename);
            if (stopSdkSetVersion != null && stopSdkSetVersion.equals(AppDriverConfig.appVersion)) {
                // isReachable stays false on this path, and the cached false skips all later
                // checks in this process.
                AppDriverConfig.trackingEnabled = false;
            } else {
                HttpClient client = new DefaultHttpClient();
                HttpParams params = client.getParams();
                // Connect and read each time out after 5000 ms, which limits how long this call
                // blocks its thread.
                HttpConnectionParams.setConnectionTimeout(params, 5000);
                HttpConnectionParams.setSoTimeout(params, 5000);

                SortedMap<String, String> urlParams = new TreeMap<String, String>();
                urlParams.put("app", AppDriverConfig.appVersion);
                StringBuilder pingUrl = concatStrings(getServerUrl(), "3", ".",
                        "0", ".", String.valueOf(AppDriverConfig.appId),
                        "z");
                // Only the app version is signed and sent, ordered by the sorted map.
                String signedParams = makeSignedParamString(urlParams, AppDriverConfig.sdkKey);
                String urlWithParams = pingUrl.append("?").append(signedParams).toString();
                HttpGet request = new HttpGet(urlWithParams);

                try {
                    int statusCode = client.execute(request).getStatusLine().getStatusCode();

                    // A 401 stores false both in memory and in the marker file, so later calls and
                    // later launches of this version skip the ping.
                    if (statusCode == 401) {
                        AppDriverConfig.trackingEnabled = false;
                        writeFile(stopSdkFilename, AppDriverConfig.appVersion);
                        logInfo("AppDriverUtil", "ping response is 401");
                    } else if (statusCode == 200) {
                        logInfo("AppDriverUtil", "ping response is 200");
                        AppDriverConfig.trackingEnabled = true;
                        isReachable = true;
                    } else {
                        // Any other status still counts as reachable for this call, but
                        // trackingEnabled stays null, so the next call pings again.
                        logInfo("AppDriverUtil", "ping response is not 401 or 200. It's "
                                + statusCode);
                        isReachable = true;
                    }
                } catch (ClientProtocolException e) {
                    // A network failure resets the cache to null and returns false, so a later
                    // call retries.
                    AppDriverConfig.trackingEnabled = null;
                    AppDriverUtil.logException("AppDriverUtil", "ClientProtocolException", e);
                } catch (IOException e) {
                    AppDriverConfig.trackingEnabled = null;
                    AppDriverUtil.logException("AppDriverUtil", "IOException", e);
                } finally {
                    // Runs on every path, including exceptions, so the client's connections are
                    // always released.
                    client.getConnectionManager().shutdown();
                }
            }
        }

        return isReachable;
    }

    public static boolean isSupportedOs() {

        String version = Build.VERSION.RELEASE;
        boolean supported = true;

        logInfo("AppDriverUtil", "OS version : " + version);

        // Only the exact release string 1.6 is rejected; any other version passes this check.
        if (version.equals("1.6")) {
            supported = false;
        }

        // Short-circuit order matters: the network ping in isServerReachable runs only after the
        // OS check passed and a context exists.
        if (supported && AppDriverConfig.context != null && isServerReachable()) {
            return true;
        }
        return false;
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppDriverConfig.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the result is false instead of a failure.
        if (cm.getActiveNetworkInfo() != null) {
            return cm.getActiveNetworkInfo().isConnected();
        } else {
            return false;
        }
    }

    // ----------------------- SHA-256 Methods ----------- //

    /**
     * Returns the SHA-256 hash of the input as a lowercase hex string.
     * 
     * @param input text to hash
     * @return SHA-256 hashed string
     */
    static String sha256Hex(String input) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("SHA-256");
        } catch (NoSuchAlgorithmException e) {
            AppDriverUtil.logException("AppDriverUtil", "sha256ToHexString", e);
        }
        StringBuilder hexString = new StringBuilder();

        // The bytes come from getBytes with the platform default charset.
        md.update(input.getBytes());
        byte[] bs = md.digest();

        for (int i = 0; i < bs.length; i++) {
            // Masking with 0xFF turns the signed byte into 0 to 255, so byte -1 gives ff instead
            // of ffffffff; a one-digit result gets a leading 0, so each byte adds two characters
            // and the result is 64 characters long.
            String hex = Integer.toHexString(0xFF & bs[i]);
            if (hex.length() == 1) {
                hexString.append("0");
            }
            hexString.append(hex);
        }

        return hexString.toString();
    }

    /**
     * Builds the URL encoded parameter string followed by a "digest" parameter.
     * The digest is the SHA-256 of the raw values stringified as value;value;value;key.
     */
    public static String makeSignedParamString(SortedMap<String, String> params, String key) {

        StringBuilder paramsString = new StringBuilder();
        StringBuilder hashString = new StringBuilder();

        // Keys come in ascending order, so URL pairs and hashed values follow the same order; for
        // example {app=1.2, sdk=x} with key K gives app=1.2&sdk=x&digest=sha256("1.2;x;K").
        for (String k : params.keySet()) {

            // URL encoded string for url
            paramsString.append(k);
            paramsString.append("=");
            try {
                paramsString.append(URLEncoder.encode(params.get(k), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                logException("AppDriverUtil", "makeSignedParamString", e);
            }
            // Every pair ends with &, so digest= can be appended directly; an empty map gives only
            // digest= plus the hash of the key.
            paramsString.append("&");

            // raw string for signing
            hashString.append(params.get(k));
            hashString.append(";");
        }
        hashString.append(key);

        return paramsString.toString() + "digest=" + sha256Hex(hashString.toString());
    }

    // ----------------------- Orientation Methods ------------ //
    public static void setOrientation(Activity parent, String orientation) {
        // Any value other than exactly landscape, null included, requests portrait.
        if ("landscape".equals(orientation)) {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            parent.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static String getOrientation(Activity parent) {
        int orientation = parent.getResources().getConfiguration().orientation;
        // Any configuration other than landscape, square or undefined included, is reported as
        // portrait.
        return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait";
    }

    static String nullToEmpty(String value) {
        return value != null ? value : "";
    }

    static String randomUuid() {
        return UUID.randomUUID().toString();
    }

    static String getOrCreateUuid() {
        // The id is saved in appdriver_uuid on first use, so later calls and launches get the same
        // value; a read failure counts as absence, so a new id is made and written over the file.
        String uuid = readFile("appdriver_uuid");
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            writeFile("appdriver_uuid", uuid);
        }
        return uuid;
    }

    static void setDevelopmentMode(Boolean mode) {
        // The flag is auto-unboxed wherever it is tested, so passing null makes the next log or
        // URL call throw NullPointerException.
        developmentMode = mode;
    }

    static String getEnvironment() {
        // Development wins over sandbox when both are set; TrackingSender puts this value into its
        // file names, so each environment keeps its own state files.
        if (developmentMode) {
            return "development";
        } else if (sandboxMode) {
            return "sandbox";
        } else {
            return "production";
        }
    }

    static void setSandboxMode(Boolean mode) {
        sandboxMode = mode;
    }
}
