// Stand-in for the galnofen SDK's backend server: answers the API methods from the request and its data file, on 127.0.0.1.
package galnofen.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private final HttpServer server;
    private final JSONObject data;
    // every request received, in order
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final AppDriverHandler appDriver;
    // app state per owner {data, deviceName, lastModified}, starting from the data file's "appState"
    private final Map<String, JSONObject> appStates = new ConcurrentHashMap<String, JSONObject>();
    // the devices' push tokens (setPushToken / unsetPushToken)
    private final Set<String> pushTokens = Collections.synchronizedSet(new LinkedHashSet<String>());
    // the crash reports posted to HockeyApp's crash upload, url {url}/hockeyapp/api/2/apps/{appId}/crashes/
    private final List<String> crashes = Collections.synchronizedList(new ArrayList<String>());
    // purchase tokens of the receipts verified
    private final Set<String> receiptTokens = Collections.synchronizedSet(new HashSet<String>());

    public Backend(int port, JSONObject data) throws IOException {
        this.data = data;
        JSONObject held = data.optJSONObject("appState");
        Iterator<String> owners = held == null ? Collections.<String>emptyIterator() : held.keys();
        while (owners.hasNext()) {
            String owner = owners.next();
            appStates.put(owner, held.optJSONObject(owner));
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body;
                try {
                    JSONObject request = new JSONObject(read(exchange.getRequestBody()));
                    requests.add(request);
                    body = answer(request).toString().getBytes("UTF-8");
                } catch (JSONException e) {
                    body = new byte[0];
                }
                exchange.sendResponseHeaders(body.length == 0 ? 400 : 200, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.createContext("/inmobi/action", new InMobiHandler());
        server.createContext("/appdriver/", appDriver = new AppDriverHandler(data.optJSONObject("appdriver")));
        server.createContext("/hockeyapp/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                crashes.add(read(exchange.getRequestBody()));
                exchange.sendResponseHeaders(201, -1);
                exchange.close();
            }
        });
        // the files named in the data file's "files" (name -> content): download files and pages
        server.createContext("/files/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring("/files/".length());
                JSONObject files = Backend.this.data.optJSONObject("files");
                byte[] body = files == null || !files.has(name) ? null : files.optString(name).getBytes("UTF-8");
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
    }

    public static JSONObject readData(InputStream in) throws IOException, JSONException {
        return new JSONObject(read(in));
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort() + "/api";
    }

    public List<JSONObject> getRequests() {
        return requests;
    }

    public AppDriverHandler getAppDriver() {
        return appDriver;
    }

    public Set<String> getPushTokens() {
        return pushTokens;
    }

    public List<String> getCrashes() {
        return crashes;
    }

    JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        params = params == null ? new JSONObject() : params;
        JSONObject header = new JSONObject();
        header.put("session", data.optJSONObject("session"));
        header.put("envars", data.optJSONObject("envars"));
        JSONObject response = new JSONObject().put("header", header).put("method", method);
        if (method.equals("setPushToken") || method.equals("unsetPushToken")) {
            return response.put("params", pushToken(method, params));
        }
        // a method the game registered: the params or the error the data file holds for it
        JSONObject answer = data.optJSONObject("api") == null ? null : data.optJSONObject("api").optJSONObject(method);
        if (answer == null && method.equals("setAppState")) {
            return setAppState(request, params, response);
        } else if (answer == null && method.equals("getAppState")) {
            return getAppState(params, response);
        }
        if (answer != null && answer.has("error")) {
            return response.put("error", answer.getJSONObject("error"));
        }
        JSONObject result = new JSONObject(params.toString());
        result.remove("header");
        if (method.equals("getDownloadFiles")) {
            result.put("files", getDownloadFiles());
        } else if (method.equals("getCatalogue")) {
            merge(result, data.optJSONObject("catalogue"));
        } else if (method.equals("verifyReceipt")) {
            String bad = checkReceipt(params);
            if (bad != null) {
                return response.put("error", error("BadReceipt", null, bad));
            }
        }
        if (answer != null) {
            merge(result, answer.optJSONObject("params"));
        }
        return response.put("params", result);
    }

    // stores the sent data (merged, or in place of the held data with replace), echoing the params; a stale appChecksum is refused
    private JSONObject setAppState(JSONObject request, JSONObject params, JSONObject response) throws JSONException {
        String owner = params.optString("owner");
        JSONObject held = appStates.get(owner);
        boolean replace = params.optBoolean("replace");
        if (!replace && held != null && !checksum(held.getJSONObject("data")).equals(params.optString("appChecksum"))) {
            return response.put("error", error("CONFLICT", "MISMATCHED_CHECKSUM", "appChecksum is stale"));
        }
        JSONObject stored = new JSONObject(replace || held == null ? "{}" : held.getJSONObject("data").toString());
        JSONObject sent = params.getJSONObject("appState").getJSONObject("data");
        Iterator<String> names = sent.keys();
        while (names.hasNext()) {
            String name = names.next();
            stored.put(name, sent.isNull(name) ? null : sent.getString(name));
        }
        String device = request.getJSONObject("header").optString("installId");
        appStates.put(owner, new JSONObject().put("data", stored).put("deviceName", device).put("lastModified", System.currentTimeMillis()));
        return response.put("params", params);
    }

    private JSONObject getAppState(JSONObject params, JSONObject response) throws JSONException {
        JSONObject held = appStates.get(params.optString("owner"));
        if (held == null) {
            return response.put("error", error("UNKNOWN_ENTITY", "UNKNOWN_APPSTATE", "no app state for this owner"));
        }
        JSONObject header = new JSONObject().put("deviceName", held.optString("deviceName")).put("lastModified", held.optLong("lastModified"));
        return response.put("params", params.put("appState", new JSONObject().put("data", held.getJSONObject("data")).put("header", header)));
    }

    // a receipt is good when it carries the store's token, not seen before, for the transaction's store SKU
    private String checkReceipt(JSONObject params) throws JSONException {
        JSONObject receipt = new JSONObject(params.optString("purchaseResponse", "{}"));
        String token = receipt.optString("purchaseToken", receipt.optString("purchaseId"));
        String sku = receipt.optString("sku", receipt.optString("itemId"));
        if (token.length() == 0) {
            return "no purchase token";
        } else if (!sku.equals(params.optString("appStoreSku"))) {
            return "receipt for " + sku + ", not " + params.optString("appStoreSku");
        }
        return receiptTokens.add(token) ? null : "receipt already used";
    }

    private static JSONObject error(String type, String subtype, String message) throws JSONException {
        return new JSONObject().put("type", type).put("subtype", subtype).put("message", message);
    }

    // the app state checksum the SDK computes: MD5 hex of the name=value pairs sorted by name
    static String checksum(JSONObject data) {
        TreeMap<String, String> sorted = new TreeMap<String, String>();
        Iterator<String> names = data.keys();
        while (names.hasNext()) {
            String name = names.next();
            sorted.put(name, data.optString(name));
        }
        return md5(sorted.toString());
    }

    // data "downloadFiles": [{fileName, cargo}], each with the url where this server serves it and its MD5 checksum
    private JSONArray getDownloadFiles() throws JSONException {
        JSONArray files = new JSONArray();
        JSONArray listed = data.optJSONArray("downloadFiles");
        for (int i = 0; listed != null && i < listed.length(); i++) {
            JSONObject file = new JSONObject(listed.getJSONObject(i).toString());
            String name = file.getString("fileName");
            String content = data.optJSONObject("files") == null ? null : data.getJSONObject("files").optString(name, null);
            file.put("url", "http://127.0.0.1:" + getPort() + "/files/" + name);
            file.put("checksum", content == null ? null : md5(content));
            files.put(file);
        }
        return files;
    }

    private static String md5(String content) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(content.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONObject pushToken(String method, JSONObject params) {
        if (method.equals("setPushToken")) {
            pushTokens.add(params.optString("pushToken"));
        } else {
            pushTokens.remove(params.optString("pushToken"));
        }
        return new JSONObject();
    }

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source == null ? Collections.<String>emptyIterator() : source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
