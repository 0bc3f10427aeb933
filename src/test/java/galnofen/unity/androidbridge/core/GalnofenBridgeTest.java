/*
 * Robolectric tests of GalnofenBridge, the static entry points Unity calls for readiness, device
 * id, cargo and backend API calls. A Backend built from data() answers the session with cargo,
 * answers method m with a coins param and answers broken with a SERVER error. Tests drive the
 * bridge, wait with TestSdk.await, and check what the backend received or what reached Unity.
 * count tallies received requests per method, and tearDown resets the SDK and stops the backend.
 */
package galnofen.unity.androidbridge.core;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import galnofen.android.Galnofen;
import galnofen.android.TestSdk;
import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.ApiRequest;
import galnofen.android.core.api.handlers.BasicApiHandler;
import galnofen.android.unity.Activity;
import galnofen.backend.Backend;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GalnofenBridgeTest {
    /**
     * Every test must assign it, since tearDown stops it without a null check.
     */
    private Backend backend;

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    private static JSONObject data() throws Exception {
        return new JSONObject().put("session", new JSONObject().put("cargo", new JSONObject().put("welcome", "Garfield")))
                .put("api", new JSONObject().put("m", new JSONObject().put("params", new JSONObject().put("coins", 100)))
                        .put("broken", new JSONObject().put("error", new JSONObject().put("type", "SERVER").put("message", "no"))));
    }

    private int count(String method) {
        int n = 0;
        // Counts over a copy of the backend's request list.
        for (JSONObject request : new ArrayList<JSONObject>(backend.getRequests())) {
            n += method.equals(request.optString("method")) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void startedActivityAnswersIdentityAndCargo() throws Exception {
        backend = TestSdk.start(data());
        Robolectric.buildActivity(Activity.class).setup();
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return Galnofen.getCargo().has("welcome");
            }
        });
        assertTrue(GalnofenBridge.isReady());
        assertEquals(Galnofen.getInstance().getGalnofenContext().getDeviceId().getInstallId(),
                new JSONObject(GalnofenBridge.getDeviceId()).getString("installId"));
        assertEquals("{\"welcome\":\"Garfield\"}", GalnofenBridge.getCargo());
        assertEquals(backend.getRequests().get(0).getJSONObject("params").getLong("newInstall"),
                Galnofen.getInstance().getGalnofenContext().getNewInstallTs());
    }

    @Test
    public void registeredApiAnswersReachUnity() throws Exception {
        backend = TestSdk.start(data());
        // Both methods are registered before executeApi. m's answer must then hold both the sent
        // level and the backend's coins, and broken must reach Unity through handleFailure with
        // one exception.
        GalnofenBridge.registerApiHanlder("m");
        GalnofenBridge.registerApiHanlder("broken");
        GalnofenBridge.executeApi("m", "{\"level\":3}");
        GalnofenBridge.executeApi("broken", "{}");
        TestSdk.await(TestSdk.unityGets("method", "handleFailure"));
        TestSdk.await(TestSdk.unityGets("method", "handleResponse"));
        // Every Unity message here must carry apiPayload and apiMethod, since getJSONObject and
        // getString throw on a missing key.
        for (JSONObject message : TestSdk.unity()) {
            JSONObject payload = message.getJSONObject("apiPayload");
            if (message.getString("apiMethod").equals("m")) {
                assertEquals(3, payload.getJSONObject("params").getInt("level"));
                assertEquals(100, payload.getJSONObject("params").getInt("coins"));
            } else {
                assertEquals("SERVER", payload.getJSONObject("error").getString("type"));
                assertEquals(1, message.getJSONArray("exceptions").length());
            }
        }
    }

    @Test
    public void callsBeforeTheInitAnswerAreHeldAndSentOnce() throws Exception {
        backend = new Backend(0, data());
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl()))));
        GalnofenBridge.registerApiHanlder("m");
        GalnofenBridge.executeApi("m", "{}");
        Thread.sleep(200);
        assertEquals(0, backend.getRequests().size());
        backend.start();
        TestSdk.await(TestSdk.unityGets("method", "handleResponse"));
        assertEquals("init", backend.getRequests().get(0).getString("method"));
        // Triggers a second init; once it arrives, a further 200 ms leaves room for any resend of
        // m, yet m must be counted only once.
        Galnofen.executeApi("init", new JSONObject());
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return count("init") == 2;
            }
        });
        Thread.sleep(200);
        assertEquals(1, count("m"));
    }

    @Test
    public void transportFailuresAreRetriedThenFail() throws Exception {
        // The backend is started and then stopped at once, so requests to its URL fail at the
        // transport level; the request is retried and then fails with type NETWORK.
        backend = new Backend(0, data()).start();
        backend.stop();
        Galnofen.init(RuntimeEnvironment.getApplication(), new JSONObject()
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl()))));
        final AtomicInteger attempts = new AtomicInteger();
        final AtomicReference<String> failure = new AtomicReference<String>();
        BasicApiHandler handler = new BasicApiHandler() {
            public String getApiMethod() {
                return "x";
            }

            public void handleResponse(Api api, ApiPayload apiPayload) {
            }

            public ApiRequest handleRetry(ApiPayload retryApiPayload) {
                attempts.incrementAndGet();
                return super.handleRetry(retryApiPayload);
            }

            public void handleFailure(Api api, ApiPayload apiPayload) {
                failure.set(apiPayload.getApiError().getType());
            }
        };
        Galnofen.registerApiHandler(handler);
        ApiRequest request = handler.createRequest(new JSONObject());
        request.getApiPayload().setNextAttempt(0);
        Galnofen.getInstance().getGalnofenServices().getApiManager().execute(request);
        TestSdk.await(new Callable<Boolean>() {
            public Boolean call() {
                return failure.get() != null;
            }
        });
        assertEquals("NETWORK", failure.get());
        // handleRetry is counted on every retry; three calls are expected before handleFailure
        // runs.
        assertEquals(3, attempts.get());
    }
}
