/*
 * Checks AnalyticsNetwork.requestAction against a local HTTP server answered by InMobiHandler,
 * with a new server on a free port for each test. Each test requests slot7 and blocks on a latch
 * until the callback gives a status and a result. The cases check that an action answer is parsed
 * into its fields, that a request with no action keys gives NO_FILL, and that a request with an
 * empty app id gives NETWORK_ERROR.
 */
package com.inmobi.analytics.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.inmobi.analytics.actions.IMAnalyticsAction;
import com.inmobi.analytics.actions.IMAnalyticsCallback;
import com.inmobi.analytics.container.IMAnalyticsActionPrivate;
import com.inmobi.analytics.util.AnalyticsPingQueue;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import galnofen.backend.InMobiHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsNetworkTest {

    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below so the action URL and
        // the expected URLs use it.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/inmobi/action", new InMobiHandler());
        server.start();
        AnalyticsPingQueue.getInstance().setActionUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/inmobi/action");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Returns {status, result}: status 0 with a parsed action, or 1 with an error code, as the
     * tests below check.
     */
    private Object[] requestAction(String appId, Map<String, IMAnalyticsCallback> callbacks) throws Exception {
        final Object[] result = new Object[2];
        final CountDownLatch done = new CountDownLatch(1);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new AnalyticsNetwork(activity).requestAction(new AnalyticsNetworkCommon.HttpRequestCallback() {
            public void notifyResult(int status, Object action) {
                result[0] = status;
                result[1] = action;
                done.countDown();
            }
        }, appId, "slot7", callbacks);
        // Fails the test if no answer arrives within 20 seconds instead of hanging.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void anActionAnswerIsParsed() throws Exception {
        // Asks with one callback key, "openStore", and expects that action back with status 0.
        Object[] result = requestAction("app1", Collections.<String, IMAnalyticsCallback>singletonMap("openStore", null));
        assertEquals(0, result[0]);
        IMAnalyticsActionPrivate action = (IMAnalyticsActionPrivate) result[1];
        assertEquals("openStore", action.getActionType());
        assertEquals("320", action.getBannerWidth());
        assertEquals("50", action.getBannerHeight());
        // The answer's URLs are built on the test server's own address, so the expected values use
        // the same port.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/inmobi/";
        assertEquals(base + "gs?slot=slot7", action.getGsUrl());
        assertEquals(base + "gf?slot=slot7", action.getGfUrl());
        assertEquals(base + "i?slot=slot7", action.getIUrl());
        assertEquals(base + "c?slot=slot7", action.getCUrl());
        assertEquals("nw-app1", action.getNetworkId());
        assertEquals("<a href=\"" + base + "c?slot=slot7\">ad</a>", action.getCdataBlock());
    }

    @Test
    public void anAnswerWithoutActionIsNoFill() throws Exception {
        // An empty callbacks map yields status 1 with NO_FILL.
        Object[] result = requestAction("app1", Collections.<String, IMAnalyticsCallback>emptyMap());
        assertEquals(1, result[0]);
        assertEquals(IMAnalyticsAction.IMErrorCode.NO_FILL, result[1]);
    }

    @Test
    public void aNon200AnswerIsNetworkError() throws Exception {
        // An empty app id yields status 1 with NETWORK_ERROR.
        Object[] result = requestAction("", Collections.<String, IMAnalyticsCallback>emptyMap());
        assertEquals(1, result[0]);
        assertEquals(IMAnalyticsAction.IMErrorCode.NETWORK_ERROR, result[1]);
    }
}
