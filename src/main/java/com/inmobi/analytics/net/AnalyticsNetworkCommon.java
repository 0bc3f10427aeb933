package com.inmobi.analytics.net;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/*
HTTP helpers shared by the analytics requests: a form POST connection,
writing its body, and closing streams.
 */
public class AnalyticsNetworkCommon {
    /*
    Receives the result of a request: status 0 with the parsed result
    (IMAnalyticsActionPrivate for an action request), or status 1 with an
    IMAnalyticsAction.IMErrorCode.
     */
    public interface HttpRequestCallback {
        void notifyResult(int status, Object result);
    }

    private static final int TIMEOUT_MILLIS = 20000;

    /*
    Opens a POST connection for a form body; the request is sent by postData.
     */
    public HttpURLConnection setupConnection(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setDoInput(true);
        connection.setUseCaches(false);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        return connection;
    }

    /*
    Writes the form body (already encoded as name=value&...) to the connection.
     */
    public void postData(HttpURLConnection connection, String formBody) throws IOException {
        byte[] body = formBody.getBytes("UTF-8");
        connection.setFixedLengthStreamingMode(body.length);
        OutputStream out = null;
        try {
            out = connection.getOutputStream();
            out.write(body);
            out.flush();
        } finally {
            closeResource(out);
        }
    }

    public void closeResource(Closeable resource) {
        if (resource != null) {
            try {
                resource.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    public static String getURLEncoded(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
