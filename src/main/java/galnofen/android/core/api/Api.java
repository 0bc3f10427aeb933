/*
 * Performs one server exchange for an ApiPayload. The payload is serialized with the header added
 * and POSTed as UTF-8 JSON, and the first URI that answers HTTP 200 supplies the response. Target
 * URIs come from a static map keyed by api method, replaced whole through setUrlMap and shared by
 * every instance. ApiManager builds one Api per attempt, calls send on a pool thread and records
 * exceptions on it for the handler.
 */
package galnofen.android.core.api;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import galnofen.android.GalnofenException;
import galnofen.android.util.Logger;
import galnofen.android.util.Streams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One exchange with the server: POSTs the request payload and reads the response.
 */
public class Api {
    private static final Logger log = new Logger(Api.class);
    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 15000;
    /**
     * Volatile so a map set on one thread is seen by sends on others; readers take the reference
     * once, so a replacement mid-call never mixes two maps.
     */
    private static volatile Map<String, List<URI>> urlMap = new HashMap<String, List<URI>>();

    private final ApiPayload requestPayload;
    private final JSONObject header;
    private final List<GalnofenException> exceptions = new ArrayList<GalnofenException>();
    private Object apiResponse;

    public Api(ApiPayload requestPayload, JSONObject header) {
        this.requestPayload = requestPayload;
        this.header = header;
    }

    public static void setUrlMap(Map<String, List<URI>> map) {
        urlMap = map;
    }

    static List<URI> getUris(String method) {
        Map<String, List<URI>> map = urlMap;
        // Falls back to the "_" entry when the method has none; e.g. no "init" entry and "_"
        // mapping to [a, b] gives [a, b]. With neither entry the list is empty and send throws its
        // "no url" exception.
        List<URI> uris = map.get(method);
        if (uris == null) {
            uris = map.get("_");
        }
        return uris == null ? new ArrayList<URI>() : uris;
    }

    /**
     * Sends the request to the first uri that answers; throws IOException when none does.
     */
    public JSONObject send() throws IOException, JSONException {
        JSONObject request = requestPayload.getPayload();
        // Drops any "error" from an earlier attempt so it is not sent; the header is added fresh
        // on each send.
        request.remove("error");
        request.put("header", header);
        byte[] body = request.toString().getBytes("UTF-8");
        // Thrown unchanged only when there are no URIs; otherwise each failing URI replaces it, so
        // the caller sees the last failure.
        IOException failure = new IOException("no url for " + requestPayload.getMethod());
        for (URI uri : getUris(requestPayload.getMethod())) {
            try {
                String response = post(uri, body);
                // The raw body is kept before parsing; a JSONException from parsing escapes at
                // once without trying the next URI, because only IOException is caught.
                apiResponse = response;
                return new JSONObject(response);
            } catch (IOException e) {
                log.d("%s failed on %s: %s", requestPayload.getMethod(), uri, e);
                failure = e;
            }
        }
        throw failure;
    }

    private String post(URI uri, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            out.close();
            // Any status other than 200, including other 2xx codes, counts as a failure and moves
            // on to the next URI.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            return Streams.read(connection.getInputStream());
        } finally {
            // Disconnect runs on success and failure alike.
            connection.disconnect();
        }
    }

    public Object getApiResponse() {
        return apiResponse;
    }

    public List<GalnofenException> getExceptions() {
        return exceptions;
    }

    /**
     * ApiManager adds an ApiException here for a transport failure or a server error before
     * calling the handler.
     */
    void addException(GalnofenException exception) {
        exceptions.add(exception);
    }
}
