// Stand-in for AppDriver's tracking servers: answers the SDK's ping, action, purchase, GYRO and session requests and serves a promotion page.
package galnofen.backend;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths under /appdriver/ (the SDK's setting appdriver.url): ping 3.0.{app}z, action 3.1.{app}a, purchase 3.0.{app}t,
 * GYRO gyro/1.0.{app}t|z, session r (POST data=..., answered with the client's ip), promotion (an HTML page).
 * A tracking request is answered 200; the data file's "answers" may give an action (by its code) or a purchase (by its
 * transaction id) a Retry-After in seconds and/or a 307 Location, the first time each request is sent.
 */
public class AppDriverHandler implements HttpHandler {
    private final JSONObject answers;
    // every request: {path, params}; a session's "data" is the list of sessions sent
    private final List<JSONObject> requests = Collections.synchronizedList(new ArrayList<JSONObject>());
    private final Set<String> answered = Collections.synchronizedSet(new HashSet<String>());

    AppDriverHandler(JSONObject data) {
        JSONObject answers = data == null ? null : data.optJSONObject("answers");
        this.answers = answers == null ? new JSONObject() : answers;
    }

    public List<JSONObject> getRequests() {
        return requests;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/appdriver/".length());
        int status = 200;
        String body = "";
        try {
            JSONObject params = parse(exchange.getRequestURI().getRawQuery() + "&" + Backend.read(exchange.getRequestBody()));
            requests.add(new JSONObject().put("path", path).put("params", params));
            if (path.equals("r")) {
                body = exchange.getRemoteAddress().getAddress().getHostAddress();
            } else if (path.equals("promotion")) {
                exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
                body = "<html><body><h1>AppDriver promotion</h1><p>media " + params.optString("media_id") + "</p></body></html>";
            } else if (!path.matches("3\\.0\\.\\d+z")) {
                String key = params.has("transaction") ? params.getString("transaction") : params.optString("advertisement");
                JSONObject answer = answers.optJSONObject(key);
                if (answer != null && answered.add(path + " " + key)) {
                    if (answer.has("location")) {
                        status = 307;
                        exchange.getResponseHeaders().set("Location", answer.getString("location"));
                    }
                    if (answer.has("retryAfter")) {
                        exchange.getResponseHeaders().set("Retry-After", answer.getString("retryAfter"));
                    }
                }
            }
            Log.i("Stub", "AppDriver " + exchange.getRequestMethod() + " " + path + " " + params + " -> " + status);
        } catch (JSONException e) {
            status = 400;
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static JSONObject parse(String form) throws IOException, JSONException {
        JSONObject params = new JSONObject();
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                String key = URLDecoder.decode(pair.substring(0, eq), "UTF-8");
                String value = URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (key.equals("data")) {
                    (params.has(key) ? params.getJSONArray(key) : params.put(key, new JSONArray()).getJSONArray(key)).put(new JSONObject(value));
                } else {
                    params.put(key, value);
                }
            }
        }
        return params;
    }
}
