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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Backend {
    private final HttpServer server;
    private final JSONObject data;
    // every request received, in order
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    // purchase tokens of the receipts verified
    private final Set<String> receiptTokens = Collections.synchronizedSet(new HashSet<String>());

    public Backend(int port, JSONObject data) throws IOException {
        this.data = data;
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

    JSONObject answer(JSONObject request) throws JSONException {
        String method = request.optString("method");
        JSONObject params = request.optJSONObject("params");
        params = params == null ? new JSONObject() : params;
        JSONObject header = new JSONObject();
        header.put("session", data.optJSONObject("session"));
        header.put("envars", data.optJSONObject("envars"));
        JSONObject response = new JSONObject().put("header", header).put("method", method);
        // a method the game registered: the params or the error the data file holds for it
        JSONObject answer = data.optJSONObject("api") == null ? null : data.optJSONObject("api").optJSONObject(method);
        if (answer != null && answer.has("error")) {
            return response.put("error", answer.getJSONObject("error"));
        }
        JSONObject result = new JSONObject(params.toString());
        result.remove("header");
        if ("getCatalogue".equals(method)) {
            merge(result, data.optJSONObject("catalogue"));
        } else if ("verifyReceipt".equals(method)) {
            String bad = checkReceipt(params);
            if (bad != null) {
                return response.put("error", new JSONObject().put("type", "BadReceipt").put("message", bad));
            }
        }
        if (answer != null) {
            merge(result, answer.optJSONObject("params"));
        }
        return response.put("params", result);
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

    private static void merge(JSONObject target, JSONObject source) throws JSONException {
        Iterator<String> keys = source == null ? Collections.<String>emptyIterator() : source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            target.put(key, source.get(key));
        }
    }
}
