/*
 * Robolectric tests of AppDriverTracker, which reports install, action, payment and stored-session
 * data to a tracking backend. start runs a Backend through the Tracking helper with per-name
 * answers, calls requestAppDriver with a mode, waits for the install report and settles. Tests
 * then count what Tracking.sent finds for each key and name. The session tests first write a
 * session list and session files into app storage, and afterwards clear
 * AppDriverConfig.trackingEnabled and stop the session logger.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

import galnofen.android.TestSdk;
import galnofen.backend.Backend;

import net.jalnedor.appdriver.sdk.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.compress.SessionLogger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Backend backend;

    @After
    public void tearDown() {
        Tracking.stop(backend);
    }

    private void start(JSONObject answers, int mode) throws Exception {
        backend = Tracking.start(new JSONObject().put("appdriver", new JSONObject().put("answers", answers)));
        AppDriverTracker.requestAppDriver(app, 7, "key", mode);
        // Waits until the install report arrives, so each test begins after it.
        TestSdk.await(Tracking.received(backend, "3.1.7a", "install"));
        Tracking.settle();
    }

    @Test
    public void retryAfterIsSentAgainLaterAndDoneIsNot() throws Exception {
        // The answer for tx1 asks for a retry after 1. The purchase is sent once and is not resent
        // by a requestAppDriver made right away; after a 1.1-second sleep the next
        // requestAppDriver resends it once. The repeated tutorial action and the install are each
        // sent only once.
        start(new JSONObject().put("tx1", new JSONObject().put("retryAfter", "1")), 1);
        AppDriverTracker.paymentComplete("tx1", "gem", 1.5f, 2, "JPY");
        AppDriverTracker.actionComplete(app, "tutorial");
        Tracking.settle();
        AppDriverTracker.actionComplete(app, "tutorial");
        AppDriverTracker.requestAppDriver(app, 7, "key");
        Tracking.settle();
        assertEquals(1, Tracking.sent(backend, "3.0.7t", null).size());
        Thread.sleep(1100);
        AppDriverTracker.requestAppDriver(app, 7, "key");
        Tracking.settle();
        AppDriverTracker.requestAppDriver(app, 7, "key");
        Tracking.settle();
        List<JSONObject> purchases = Tracking.sent(backend, "3.0.7t", null);
        assertEquals(2, purchases.size());
        // The resent purchase reports 3.0, which equals the unit price 1.5 times the count 2.
        assertEquals("3.0", purchases.get(1).getString("price"));
        assertEquals(2, Tracking.sent(backend, "gyro/1.0.7t", null).size());
        assertEquals(1, Tracking.sent(backend, "3.1.7a", "tutorial").size());
        assertEquals(1, Tracking.sent(backend, "3.1.7a", "install").size());
    }

    @Test
    public void redirectOpensTheBrowser() throws Exception {
        // A location in the answer for campaign makes that action start an ACTION_VIEW intent for
        // it.
        start(new JSONObject().put("campaign", new JSONObject().put("location", "http://127.0.0.1/landing")), 1);
        AppDriverTracker.actionComplete(app, "campaign");
        Tracking.settle();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("http://127.0.0.1/landing", intent.getDataString());
    }

    @Test
    public void sessionSendsTheStoredSessionsAndRemovesThem() throws Exception {
        // Eleven sessions, s0 to s10, are listed and written, but the report must hold ten, ending
        // with s9, and the files for s0 to s9 must be gone.
        try (FileWriter list = new FileWriter(new File(app.getFilesDir(), "appdriver_session.list"))) {
            for (int i = 0; i < 11; i++) {
                list.write("s" + i + "\n");
                try (FileWriter session = new FileWriter(new File(app.getFilesDir(), "appdriver_s" + i))) {
                    session.write(new JSONObject().put("session_id", "s" + i).toString());
                }
            }
        }
        try {
            start(new JSONObject(), 5);
            JSONArray sessions = Tracking.sent(backend, "r", null).get(0).getJSONArray("data");
            assertEquals(10, sessions.length());
            assertEquals("s9", sessions.getJSONObject(9).getString("session_id"));
            for (int i = 0; i < 10; i++) {
                assertFalse(new File(app.getFilesDir(), "appdriver_s" + i).exists());
            }
        } finally {
            AppDriverConfig.trackingEnabled = null; // stops without sending
            SessionLogger.stopSession();
        }
    }

    @Test
    public void aStoredSessionThatDoesNotParseIsDroppedAndTheRestSent() throws Exception {
        // The only listed session is truncated JSON; its file must be removed, and the report data
        // still holds one entry.
        try (FileWriter list = new FileWriter(new File(app.getFilesDir(), "appdriver_session.list"))) {
            list.write("bad\n");
        }
        try (FileWriter session = new FileWriter(new File(app.getFilesDir(), "appdriver_bad"))) {
            session.write("{\"session_id\":");
        }
        try {
            start(new JSONObject(), 5);
            assertEquals(1, Tracking.sent(backend, "r", null).get(0).getJSONArray("data").length());
            assertFalse(new File(app.getFilesDir(), "appdriver_bad").exists());
        } finally {
            AppDriverConfig.trackingEnabled = null; // stops without sending
            SessionLogger.stopSession();
        }
    }
}
