package net.jalnedor.appdriver.sdk.unity;

import android.app.Application;

import galnofen.android.TestSdk;
import galnofen.backend.Backend;

import net.jalnedor.appdriver.sdk.Tracking;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppDriverTrackerforUnityTest {
    private Backend backend;

    @After
    public void tearDown() {
        // Test mode is static state, so it is switched off after each test to keep it from
        // carrying into later tests in the same run.
        AppDriverTrackerforUnity.setTestMode(false);
        Tracking.stop(backend);
    }

    @Test
    public void unityCallsReachTheTracker() throws Exception {
        backend = Tracking.start(new JSONObject());
        Application app = RuntimeEnvironment.getApplication();
        AppDriverTrackerforUnity.setTestMode(true);
        AppDriverTrackerforUnity.requestAppDriver(app, 7, "key");
        // Blocks until the install request ("3.1.7a" with advertisement install) has reached the
        // backend; settle then joins the tracker threads and runs the main looper's pending tasks.
        TestSdk.await(Tracking.received(backend, "3.1.7a", "install"));
        Tracking.settle();
        AppDriverTrackerforUnity.actionComplete(app, "tutorial");
        AppDriverTrackerforUnity.paymentComplete("tx1", "gem", 1.5f, 2, "JPY");
        TestSdk.await(Tracking.received(backend, "3.0.7t", null));
        Tracking.settle();
        assertEquals(1, Tracking.sent(backend, "3.0.7z", null).size());
        assertEquals(1, Tracking.sent(backend, "3.1.7a", "tutorial").size());
        JSONObject purchase = Tracking.sent(backend, "3.0.7t", null).get(0);
        assertEquals("tx1", purchase.getString("transaction"));
        assertEquals("gem:2", purchase.getString("product"));
        // The price is the unit price times the quantity: 1.5 × 2 gives 3.0, and product joins
        // item and quantity as gem:2.
        assertEquals("3.0", purchase.getString("price"));
        assertEquals("JPY", purchase.getString("price_currency"));
        // the sandbox has no GYRO
        assertEquals(0, Tracking.sent(backend, "gyro/1.0.7t", null).size());
    }
}
