package net.jalnedor.appdriver.sdk;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import galnofen.backend.Backend;

import net.jalnedor.appdriver.sdk.compress.AppDriverConfig;
import net.jalnedor.appdriver.sdk.compress.TrackerThread;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

// Points the tracker at the backend stand-in, with the app's permissions; reads the requests it got; waits for the tracker's threads.
public class Tracking {
    /**
     * Port 0 is passed to the backend, and the URL uses whatever port it reports.
     */
    public static Backend start(JSONObject data) throws Exception {
        Backend backend = new Backend(0, data).start();
        System.setProperty("appdriver.url", "http://127.0.0.1:" + backend.getPort() + "/appdriver/");
        // installing the app granted the permissions its manifest asks for (its targetSdkVersion is below 23)
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        return backend;
    }

    public static void stop(Backend backend) {
        backend.stop();
        System.clearProperty("appdriver.url");
        AppDriverConfig.trackingEnabled = null; // the next test pings its own stand-in
    }

    /**
     * Waits up to 10 s for each TrackerThread alive at this moment, then runs what they posted to
     * the main looper. Threads started after the snapshot are not waited for.
     */
    public static void settle() throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread instanceof TrackerThread) {
                thread.join(10000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    // the params of the requests to path (e.g. "3.1.7a"), with advertisement adv when it is not null
    public static List<JSONObject> sent(Backend backend, String path, String adv) throws Exception {
        List<JSONObject> sent = new ArrayList<JSONObject>();
        // Iterates over an array copy of the requests, not the live collection.
        for (JSONObject request : backend.getAppDriver().getRequests().toArray(new JSONObject[0])) {
            JSONObject params = request.getJSONObject("params");
            // A request without an advertisement yields "" here, so a non-null adv never matches
            // it.
            if (request.getString("path").equals(path) && (adv == null || adv.equals(params.optString("advertisement")))) {
                sent.add(params);
            }
        }
        return sent;
    }

    /**
     * For TestSdk.await: true once at least one matching request has arrived.
     */
    public static Callable<Boolean> received(final Backend backend, final String path, final String adv) {
        return new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sent(backend, path, adv).size() > 0;
            }
        };
    }
}
