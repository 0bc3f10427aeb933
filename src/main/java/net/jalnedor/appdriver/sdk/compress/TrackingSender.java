/*
 * Sends one tracking event, either a non-transaction advertisement action or a purchase
 * transaction, and keeps files in app-private storage that track that event. Each constructor
 * builds a file prefix from the app id, advertisement, mode, advertisement type or transaction id,
 * optional click id, user id, requirement and environment, and the data file, sendComplete marker
 * and retryAfter deadline are named from it. ensureDataFile and createDataFile write the pending
 * attempt as JSON with a resend counter. sendTrackingRequest builds and signs the request, then,
 * depending on the response, deletes the data file, rewrites it with a higher counter, or records
 * a Retry-After deadline. Separate static helpers read and write the last IP, named JSON files and
 * a session id list.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackingSender {

    /**
     * Prefix plus incomplete_data; createDataFile writes the pending JSON here, and a successful
     * send without Retry-After deletes it.
     */
    String dataFileName;
    /**
     * Ends with an underscore, so the sendComplete and retryAfter suffixes are appended directly.
     */
    private String filePrefix;

    // SERVER PARAMS
    private int trackingMode = 1;
    /**
     * Together with trackingMode it decides isTransaction: mode 2 with type 3, or mode 1 with type
     * 1.
     */
    private int advertisementType = 0;
    /**
     * Defaults to install; events in mode 1 or with advertisement install get a permanent
     * sendComplete marker once finished.
     */
    private String advertisement = "install";
    private String requirement;
    private String transactionId;
    private String productName;
    private float price;
    private int quantity;
    private String priceCurrency;
    /**
     * Stored and sent exactly as given; it is never parsed.
     */
    private String transactionDate;

    /**
     * redirectUrl, when set, goes into the refresh parameter; redirectLocation gets the Location
     * of a 307 response.
     */
    String redirectUrl, redirectLocation = null;

    TrackingSender(int trackingMode) {
        // The argument is ignored; tracking mode 2 with advertisement type 0 is always used.
        initFilePrefix(2, 0);
    }

    TrackingSender(int trackingMode, int advertisementType, String advertisement) {
        this.advertisement = advertisement;
        initFilePrefix(trackingMode, advertisementType);
    }

    TrackingSender(int trackingMode, String advertisement) {
        this.advertisement = advertisement;
        initFilePrefix(trackingMode, 0);
    }

    TrackingSender(int trackingMode, String advertisement, String requirement) {
        this.advertisement = advertisement;
        // Assigned before initFilePrefix, because a non-empty requirement becomes part of the file
        // prefix.
        this.requirement = requirement;
        initFilePrefix(trackingMode, 0);
    }

    TrackingSender(int trackingMode, int advertisementType, String transactionId, String productName,
            float price, int quantity, String priceCurrency, String advertisement, String date) {
        this.transactionId = transactionId;
        this.productName = productName;
        this.price = price;
        this.quantity = quantity;
        this.priceCurrency = priceCurrency;
        this.advertisement = advertisement;
        this.transactionDate = date;
        // Called last because a transaction's prefix embeds transactionId; calling it before the
        // assignments would put null into the file names.
        initFilePrefix(trackingMode, advertisementType);
    }

    /**
     * Returns "" rather than null when the file is missing or unreadable; lines are joined with no
     * separator.
     */
    static String getLastIp() {
        StringBuilder text = new StringBuilder();
        try {
            FileInputStream fis = AppDriverConfig.context.openFileInput("appdriver_last_ip");
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);
            String line = null;

            while ((line = bufReader.readLine()) != null) {
                text.append(line);
            }

            bufReader.close();
            isr.close();
            fis.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getLastIp", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getLastIp", e);
        } catch (IOException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getLastIp", e);
        }
        return text.toString();
    }

    static String readData(String filename) {
        String returnTxt = null;
        try {
            // Reads the file saveData writes under the same appdriver_ prefix.
            FileInputStream fis = AppDriverConfig.context.openFileInput("appdriver_" + filename);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);
            StringBuilder text = new StringBuilder();
            String line = null;

            while ((line = bufReader.readLine()) != null) {
                text.append(line);
            }
            // returnTxt is set only after the whole read, so any failure returns null, never
            // partial text.
            returnTxt = text.toString();
            bufReader.close();
            isr.close();
            fis.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "addPostData", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "addPostData", e);
        } catch (IOException e) {
            AppDriverUtil.logException("LogEventFileUtils", "addPostData", e);
        }
        return returnTxt;
    }

    /**
     * Each line is one session id, as written by updateSessionIdList; a missing file gives an
     * empty list, never null.
     */
    static List getSessionIdList() {
        List<String> list = new ArrayList<String>();
        try {
            FileInputStream fis = AppDriverConfig.context.openFileInput("appdriver_session.list");
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            BufferedReader bufReader = new BufferedReader(isr);
            String line = null;

            while ((line = bufReader.readLine()) != null) {
                list.add(line);
            }

            bufReader.close();
            isr.close();
            fis.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getSessionIdList", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getSessionIdList", e);
        } catch (IOException e) {
            AppDriverUtil.logException("LogEventFileUtils", "getSessionIdList", e);
        }
        return list;
    }

    private void initFilePrefix(int trackingMode, int advertisementType) {
        this.trackingMode = trackingMode;
        this.advertisementType = advertisementType;
        StringBuilder filePrefixText = new StringBuilder();
        // Example: app id 12, advertisement install, mode 1, type 0, no click id, no requirement,
        // production gives appdriver_12_install_1_0_production_ and data file
        // appdriver_12_install_1_0_production_incomplete_data.
        filePrefixText.append("appdriver_");
        filePrefixText.append(AppDriverConfig.appId);
        filePrefixText.append("_");
        filePrefixText.append(this.advertisement);
        filePrefixText.append("_");
        filePrefixText.append(this.trackingMode);
        filePrefixText.append("_");

        // Transactions are keyed by transaction id instead of type, so each purchase gets its own
        // set of files.
        if (this.isTransaction()) {
            filePrefixText.append(this.transactionId);
        } else {
            filePrefixText.append(this.advertisementType);
            // Only mode 1 adds the click id, so a new click id gives a new prefix and therefore
            // new state files.
            if (this.trackingMode == 1) {
                if (AppDriverUtil.fileExists("appdriver_click_id")) {
                    String clickId = AppDriverUtil.readFile("appdriver_click_id");
                    filePrefixText.append("_");
                    filePrefixText.append("cid" + clickId);
                }
            }
        }

        // Mode 2 adds the user id, so each user has separate state files.
        if (this.trackingMode == 2) {
            filePrefixText.append("_");
            filePrefixText.append(AppDriverConfig.userId);
        }

        if (this.requirement != null && !"".equals(this.requirement)) {
            filePrefixText.append("_");
            filePrefixText.append(this.requirement);
        }
        filePrefixText.append("_");
        filePrefixText.append(AppDriverUtil.getEnvironment());

        filePrefixText.append("_");
        this.filePrefix = filePrefixText.toString();
        // append changes the builder after filePrefix was copied out, so filePrefix keeps the
        // trailing underscore without the suffix.
        this.dataFileName = filePrefixText.append("incomplete_data").toString();
        AppDriverUtil.logVerbose("AppDriverTrackingSender", this.dataFileName);
    }

    private void recordRetryAfter(String retryAfterSeconds) {
        AppDriverUtil.logVerbose("AppDriverTrackingSender", "Retry-After is " + retryAfterSeconds);
        // time = ms, sec needs to be converted to ms and added to current time
        long retryAfterMilliseconds = new Date().getTime()
                + Integer.parseInt(retryAfterSeconds) * 1000;
        // Saved through formatDate at whole-second precision; a Retry-After of 120 stores the
        // instant 120000 ms from now, and isWithinRetryAfter reads it back with the same format.
        String retryAfterText = AppDriverUtil.formatDate(new Date(retryAfterMilliseconds));
        StringBuilder fName = new StringBuilder(filePrefix).append("retryAfter");
        AppDriverUtil.writeFile(fName.toString(), retryAfterText);
    }

    static void saveCurrentIp(String ipAddress, JSONObject sendJson) throws JSONException {
        // The JSON gets the address before the file write, so it is updated even when writing
        // fails; a JSONException from put reaches the caller.
        sendJson.put("ip", ipAddress);

        try {
            FileOutputStream fos = AppDriverConfig.context.openFileOutput("appdriver_last_ip",
                    Context.MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

            writer.append(ipAddress);
            // Closing the PrintWriter flushes it and also closes fos under it.
            writer.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", e);
        } catch (UnsupportedEncodingException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveCurrentIp", e);
        }
    }

    static void updateSessionIdList(List sessionlist) {
        try {
            FileOutputStream fos = AppDriverConfig.context.openFileOutput("appdriver_session.list",
                    Context.MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

            // Rewrites the whole list file, one id per line, in the form getSessionIdList reads.
            Iterator<String> si = sessionlist.iterator();
            while (si.hasNext()) {
                String sid = si.next();
                writer.append(sid + "\n");
            }
            writer.close();
            fos.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", e);
        } catch (UnsupportedEncodingException e) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", e);
        } catch (IOException e) {
            AppDriverUtil.logException("LogEventFileUtils", "updateSessionIdList", e);
        }
    }

    static void saveData(JSONObject sendJson, String filename) {
        try {
            FileOutputStream fos = AppDriverConfig.context.openFileOutput("appdriver_" + filename,
                    Context.MODE_PRIVATE);
            PrintWriter writer = new PrintWriter(new OutputStreamWriter(fos, "UTF-8"));

            // Overwrites appdriver_ plus filename with the JSON text; readData reads the same
            // name.
            writer.append(sendJson.toString());
            writer.close();
        } catch (NullPointerException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", e);
        } catch (UnsupportedEncodingException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", e);
        } catch (FileNotFoundException e) {
            AppDriverUtil.logException("LogEventFileUtils", "saveData", e);
        }
    }

    static void removeSessions(List sentList) {
        List<String> sessionIdList = getSessionIdList();

        Iterator<String> si = sentList.iterator();
        while (si.hasNext()) {
            String sid = si.next();
            // Deletes each sent session's data file and drops its id from the list read at the
            // start; an id missing from the list just makes remove return false, which is logged.
            AppDriverConfig.context.deleteFile("appdriver_" + sid);
            AppDriverUtil.logInfo("LogEventFileUtils", "removeSid: " + sid + " "
                    + sessionIdList.remove(sid));
        }

        // The reduced list is written back once after the loop, so ids not yet sent stay recorded.
        updateSessionIdList(sessionIdList);
        sessionIdList.clear();
    }

    private boolean isTransaction() {
        // This decides the prefix keying, the JSON transaction fields and the request parameters.
        return ((this.trackingMode == 2 && this.advertisementType == 3)
                || (this.trackingMode == 1 && this.advertisementType == 1));
    }

    final void ensureDataFile() {
        // create the data file if it does not exist yet
        if (AppDriverUtil.readFile(this.dataFileName) == null) {
            // An existing data file is left alone, so its resend counter is not raised here.
            createDataFile();
        }
    }

    boolean isSendComplete() {
        StringBuilder fileName = new StringBuilder(filePrefix).append("sendComplete");
        boolean result = false;
        String sendCompleteSet = AppDriverUtil.readFile(fileName.toString());

        AppDriverUtil.logInfo("AppDriverTrackingSender", "checking file " + fileName.toString());

        // Any readable content, even empty, counts as complete; only a missing or unreadable
        // marker returns false.
        if (sendCompleteSet != null) {
            AppDriverUtil.logInfo("AppDriverTrackingSender", "sending is completed");
            result = true;
        }
        return result;
    }

    final void createDataFile() {
        // Nothing is written while the event is marked complete or a Retry-After deadline has not
        // yet passed.
        if (!isSendComplete() && !isWithinRetryAfter()) {

            JSONObject sendJson = new JSONObject();
            try {
                int resendCounter = 0;
                String sendLog = AppDriverUtil.readFile(this.dataFileName);

                // An existing data file means an earlier attempt failed; its counter is carried
                // over and the old file deleted before the new one is written.
                if (sendLog != null) {
                    JSONObject pushedJson = new JSONObject(sendLog);
                    AppDriverConfig.context.deleteFile(this.dataFileName);
                    // A file without resend_counter throws JSONException, caught below; the old
                    // file is already deleted and no new one is written.
                    resendCounter = pushedJson.getInt("resend_counter");
                    // Counter trace: the first write stores 0, later calls 1 to 5; on reading 5
                    // nothing is written, mode 1 and install events get a forced sendComplete
                    // marker, and other events just lose the file, so a later call starts again at
                    // 0.
                    if (resendCounter >= 5) {
                        if (this.trackingMode == 1
                                || this.advertisement.equals("install")) {
                            AppDriverUtil.logInfo("AppDriverTrackingSender",
                                    "over 5 count resending, force make complete file.");
                            AppDriverUtil.writeFile(new StringBuilder(this.filePrefix).append(
                                    "sendComplete").toString(), "1");
                        }
                        return;
                    }
                    resendCounter += 1;
                }

                AppDriverUtil.logVerbose("makejson", "making json data");
                sendJson.put("tracking_mode", this.trackingMode);
                sendJson.put("ADVERTISEMENT".toLowerCase(), this.advertisement);
                if (this.requirement != null && !"".equals(this.requirement)) {
                    sendJson.put("REQUIREMENT".toLowerCase(), this.requirement);
                }

                sendJson.put("resend_counter", resendCounter);
                sendJson.put("advertisement_type", this.advertisementType);

                if (this.isTransaction()) {
                    sendJson.put("transaction", this.transactionId);
                    sendJson.put("production", this.productName);
                    sendJson.put("price", this.price);
                    sendJson.put("quantity", this.quantity);
                    sendJson.put("price_currency", this.priceCurrency);
                    sendJson.put("date", this.transactionDate);
                    AppDriverUtil.logVerbose("t_date", this.transactionDate);
                }

                // Epoch milliseconds at write time, refreshed on every rewrite.
                sendJson.put("timestamp", new Date().getTime());

                // writeFile swallows errors, so a failed write leaves no pending file.
                AppDriverUtil.writeFile(this.dataFileName, sendJson.toString());

            } catch (NullPointerException e) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", e);
            } catch (JSONException e) {
                AppDriverUtil.logException("AppDriverTrackingSender", "createFile", e);
            }
        }
    }

    /*
     * Checks whether the current time is still within the recorded Retry-After period
     */
    boolean isWithinRetryAfter() {
        boolean isRetryInProgress = false;
        StringBuilder fileName = new StringBuilder(filePrefix).append("retryAfter");
        String retryAfterString = AppDriverUtil.readFile(fileName.toString());
        if (retryAfterString != null) {
            Date retryAfterTimestamp = AppDriverUtil.parseDate(retryAfterString);
            // compareTo returns -1 only when the deadline has already passed, so a deadline equal
            // to now still counts as pending.
            if (retryAfterTimestamp.compareTo(new Date()) != -1) {
                AppDriverUtil.logVerbose("AppDriverTrackingSender", "filename:"
                        + fileName.toString());
                AppDriverUtil.logVerbose("AppDriverTrackingSender", "within retry after time");
                isRetryInProgress = true;
            }
        }
        return isRetryInProgress;
    }

    void sendTrackingRequest() {
        HttpClient client = new DefaultHttpClient();
        HttpParams params = client.getParams();
        HttpClientParams.setRedirecting(params, false); // set parameter to HttpClient to STOP
                                                        // AUTO-REDIRECT
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
        // makeSignedParamString walks these keys in sorted order for both the query string and the
        // signed values.
        SortedMap<String, String> urlParams = new TreeMap<String, String>();
        urlParams.put("sdk", "4.6.4");
        urlParams.put("app", AppDriverConfig.appVersion);
        urlParams.put("carrier", AppDriverConfig.networkOperator);
        urlParams.put("spn", AppDriverConfig.simOperator);
        urlParams.put("system", Build.VERSION.RELEASE);
        urlParams.put("model", Build.MODEL);

        if (AppDriverConfig.deviceRooted) {
            urlParams.put("privileged", "1");
        }

        // refresh becomes refreshPeriod;URL= plus a target, redirectUrl before deepLinkPrefix;
        // with neither, the parameter is left out.
        StringBuilder referrer = new StringBuilder();
        referrer.append(AppDriverConfig.refreshPeriod);
        referrer.append(";URL=");
        if (this.redirectUrl != null) {
            referrer.append(this.redirectUrl);
            urlParams.put("refresh", referrer.toString());
        } else if (AppDriverConfig.deepLinkPrefix != null) {
            referrer.append(AppDriverConfig.deepLinkPrefix);
            urlParams.put("refresh", referrer.toString());
        }

        StringBuilder trackingUrl = new StringBuilder("");
        // Mode 1 uses the server URL with path 3.0 and suffix t for transactions or 3.1 and suffix
        // a otherwise; mode 2 uses the gyro URL with path 1.0.
        if (this.trackingMode == 1) {
            urlParams.put("user", AppDriverConfig.getDeviceId());
            urlParams.put("IDENTIFIER".toLowerCase(), AppDriverConfig.getCachedDeviceId());

            if (this.isTransaction()) {
                urlParams.put("transaction", this.transactionId);
                urlParams.put("product", this.productName + ":" + String.valueOf(this.quantity));
                // Mode 1 sends the total: price 1.5 with quantity 4 gives price=6.0, and product
                // carries name:quantity; mode 2 below sends unit price and quantity separately.
                urlParams.put("price", String.valueOf(this.price * this.quantity));
                urlParams.put("price_locale", "JP");
                urlParams.put("price_currency", this.priceCurrency);
                urlParams.put("date", this.transactionDate);

                trackingUrl.append(AppDriverUtil.getServerUrl()).append("3")
                        .append(".").append("0").append(".")
                        .append(AppDriverConfig.appId).append("t");
            } else {
                urlParams.put("ADVERTISEMENT".toLowerCase(), this.advertisement);

                if (this.requirement != null && !"".equals(this.requirement)) {
                    urlParams.put("REQUIREMENT".toLowerCase(), this.requirement);
                }

                // The click id is read again at send time, while the prefix used whatever click id
                // existed at construction.
                if (AppDriverUtil.fileExists("appdriver_click_id")) {
                    String clickId = AppDriverUtil.readFile("appdriver_click_id");
                    urlParams.put("click_id".toLowerCase(), clickId);
                }

                trackingUrl.append(AppDriverUtil.getServerUrl()).append("3")
                        .append(".").append("1").append(".")
                        .append(AppDriverConfig.appId).append("a");
            }
        } else if (this.trackingMode == 2) {
            urlParams.put("IDENTIFIER".toLowerCase(), AppDriverConfig.userId);
            trackingUrl.append(AppDriverUtil.getGyroUrl()).append("1")
                    .append(".").append("0").append(".")
                    .append(AppDriverConfig.appId);

            // Type 2 ends the path with z; every other type ends it with t.
            switch (this.advertisementType) {
                case 2:
                    trackingUrl.append("z");
                    break;
                default:
                    trackingUrl.append("t");
                    break;
            }

            urlParams.put("ADVERTISEMENT".toLowerCase(), this.advertisement);

            if (this.isTransaction()) {
                urlParams.put("transaction", this.transactionId);
                urlParams.put("product", this.productName);
                urlParams.put("price", String.valueOf(this.price));
                urlParams.put("quantity", String.valueOf(this.quantity));
                urlParams.put("price_currency", this.priceCurrency);
            }
        }

        if (AppDriverConfig.isReportingEnabled()) {
            urlParams.put("verbose", String.valueOf(1));
        }

        String signedParams = AppDriverUtil.makeSignedParamString(urlParams,
                AppDriverConfig.sdkKey);
        String urlWithParams = trackingUrl.append("?").append(signedParams).toString();
        HttpGet request = new HttpGet(urlWithParams);
        AppDriverUtil.logInfo("sendUrl: ", urlWithParams);
        try {
            HttpResponse response = client.execute(request);

            int statusCode = response.getStatusLine().getStatusCode();
            AppDriverUtil.logInfo("action status: ", String.valueOf(statusCode));

            // Any status of 400 or above rewrites the data file with a higher resend counter, or
            // stops after five, and writes no marker.
            if (statusCode >= 400) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "failed to send");
                createDataFile();
            } else if (statusCode == 307) {
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 307");
                Header redirectRetryHeader = response.getFirstHeader("Retry-After");
                Header redirectLocationHeader = response.getFirstHeader("Location");
                String httpRedirectLocation = redirectLocationHeader != null
                        ? redirectLocationHeader.getValue() : null;

                if (httpRedirectLocation != null) {
                    // Must run before recordRetryAfter, because once the deadline is recorded
                    // createDataFile sees it and skips writing.
                    createDataFile();
                    if (redirectRetryHeader != null) {
                        recordRetryAfter(redirectRetryHeader.getValue());
                    }
                    this.redirectLocation = httpRedirectLocation;
                } else {
                    AppDriverUtil.logError("AppDriverTrackingSender",
                            "no Location header in 307 response");
                }

            } else {
                // With auto-redirect off, this branch takes every status below 400 except 307,
                // including other 2xx and 3xx codes.
                AppDriverUtil.logInfo("AppDriverTrackingSender", "received 200");
                Header redirectRetryHeader = response.getFirstHeader("Retry-After");
                if (redirectRetryHeader != null) {
                    // Same order as in the 307 branch: rewrite the data file first, then record
                    // the deadline that would block a rewrite.
                    createDataFile();
                    recordRetryAfter(redirectRetryHeader.getValue());
                } else {
                    AppDriverUtil.logInfo("AppDriverTrackingSender", "request complete");
                    // Only mode 1 or install events get the permanent marker; other mode 2 actions
                    // just delete their data file, so they can be tracked again.
                    if (this.trackingMode == 1
                            || this.advertisement.equals("install")) {
                        StringBuilder sendCompleteFile = new StringBuilder(filePrefix);
                        sendCompleteFile.append("sendComplete");
                        AppDriverUtil.writeFile(sendCompleteFile.toString(), "1");
                    }
                    AppDriverConfig.context.deleteFile(this.dataFileName);
                }
            }
        } catch (NullPointerException e) {
            // A NullPointerException neither rewrites the data file nor marks the event complete.
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
        } catch (ClientProtocolException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            // Transport failures rewrite the data file just as a 4xx or 5xx status does, raising
            // the resend counter.
            createDataFile();
        } catch (IOException e) {
            AppDriverUtil.logException("AppDriverTrackingSender", "failed to send request", e);
            createDataFile();
        } finally {
            client.getConnectionManager().shutdown();
        }
    }
}
