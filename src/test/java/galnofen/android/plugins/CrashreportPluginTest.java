/*
 * Replaces the default uncaught-exception handler with one that records the exception. This lets
 * the test see whether the crash handlers installed at boot pass a crash down the chain. setUp and
 * tearDown swap the platform's handler out and back. boot inits the SDK against a local backend
 * with the crashreport, bugsense and hockeyapp envars, the last uploading to the given URL. crash
 * throws on a fresh thread and joins it, so every handler in the chain has run by the time it
 * returns.
 */
package galnofen.android.plugins;

import android.app.Application;

import java.io.File;
import java.net.URLDecoder;

import galnofen.android.Galnofen;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.core.GalnofenCallbackCenterBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static galnofen.android.plugins.GooglepushPluginTest.await;
import static galnofen.android.plugins.GooglepushPluginTest.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

// CrashReport, BugSense and HockeyApp together, as they share the uncaught-exception handler chain
@RunWith(RobolectricTestRunner.class)
public class CrashreportPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where hockeyapp keeps traces until they are uploaded; the tests count its files.
     */
    private final File traces = new File(app.getFilesDir(), "hockeyapp");
    private Thread.UncaughtExceptionHandler platform;
    private Throwable passedOn;
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // Kept so tearDown can give later tests the platform's handler back.
        platform = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable ex) {
                passedOn = ex;
            }
        });
        backend = new Backend(0, new JSONObject()).start();
    }

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
        Thread.setDefaultUncaughtExceptionHandler(platform);
    }

    private void boot(String hockeyappUrl) throws Exception {
        Galnofen.init(app, new JSONObject().put("apiKey", "k")
                .put("apiUrls", new JSONObject().put("_", new JSONArray().put(backend.getUrl())))
                .put("envars", new JSONObject()
                        .put("crashreport", new JSONObject().put("logcat", new JSONObject().put("enabled", true)))
                        .put("bugsense", new JSONObject().put("apiKey", "b"))
                        .put("hockeyapp", new JSONObject().put("appId", "h").put("url", hockeyappUrl))));
    }

    private static void crash() throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                throw new IllegalStateException("boom");
            }
        });
        thread.start();
        thread.join();
    }

    private static void addCrashReportProxy() {
        // Registers the CrashReport callback proxy through the bridge, with no events.
        GalnofenCallbackCenterBridge.addCallback("{\"interfaces\":[{\"androidProxyClass\":"
                + "\"galnofen.unity.androidbridge.crashreport.CrashReportCallbackProxy\",\"unityHandlerClass\":\"H\"}],\"events\":[]}");
    }

    @Test
    public void aCrashIsRecordedPassedOnReportedOnceAndUploadedAtTheNextStart() throws Exception {
        // Uploads go to the backend's hockeyapp path, which records them as crashes.
        String hockeyapp = "http://127.0.0.1:" + backend.getPort() + "/hockeyapp/";
        boot(hockeyapp);
        // The crash is saved to the crashReport preferences with logcat, reported through
        // BugSense, written as one trace file, and still passed on to the prior handler.
        crash();
        assertEquals("boom", passedOn.getMessage());
        String report = app.getSharedPreferences("crashReport", 0).getString("report", "");
        assertTrue(report, report.contains("IllegalStateException: boom") && report.contains("logcat:"));
        assertTrue(ShadowLog.getLogsForTag("Stub").stream()
                .anyMatch(item -> item.msg.equals("BugSenseHandler crash java.lang.IllegalStateException: boom")));
        assertEquals(1, traces.listFiles().length);

        // At the next start hockeyapp uploads the trace to the backend and deletes the file.
        Galnofen.reset();
        boot(hockeyapp);
        await(() -> backend.getCrashes().size() == 1 && traces.listFiles().length == 0);
        assertTrue(URLDecoder.decode(backend.getCrashes().get(0), "UTF-8").contains("IllegalStateException: boom"));
        // Registering the proxy twice still gives Unity one onPreviousCrashDetect message, so the
        // previous crash is reported once.
        addCrashReportProxy();
        addCrashReportProxy();
        assertEquals(1, unity().size());
        assertEquals("onPreviousCrashDetect", unity().get(0).getString("method"));
    }

    @Test
    public void aTraceHockeyAppCannotUploadStaysForTheNextStart() throws Exception {
        // With an unreachable upload URL, the trace stays on disk for the next start and a 'not
        // uploaded' line is logged.
        boot("http://127.0.0.1:1/");
        crash();
        Galnofen.reset();
        boot("http://127.0.0.1:1/");
        await(() -> ShadowLog.getLogsForTag("GALNOFEN").stream().anyMatch(item -> item.msg.contains("not uploaded")));
        assertEquals(1, traces.listFiles().length);
    }
}
