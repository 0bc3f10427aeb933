package galnofen.android.downloadManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import galnofen.android.TestSdk;
import galnofen.android.Galnofen;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.backend.Backend;
import galnofen.unity.androidbridge.UnityGame;
import galnofen.unity.androidbridge.core.GalnofenBridge;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final JSONObject data = new JSONObject();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        data.put("files", new JSONObject().put("level.json", "v1"))
                .put("downloadFiles", new JSONArray().put(new JSONObject().put("fileName", "level.json")));
        backend = new Backend(0, data).start();
        boot();
    }

    @After
    public void tearDown() {
        Galnofen.reset();
        backend.stop();
    }

    private void boot() throws Exception {
        UnityGame.init(backend, new JSONObject());
        // records each event but progress, with the entry's status then
        Galnofen.addCallback((DownloadManagerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DownloadManagerCallback.class }, (proxy, method, args) -> {
                    if (args != null && !method.getName().endsWith("ProgressChange")) {
                        events.add(method.getName().substring(10) + " " + ((DownloadEntry) args[0]).getStatus());
                    }
                    return null;
                }));
    }

    private void getDownloadFiles(final String... expected) throws Exception {
        backend.getRequests().clear();
        GalnofenBridge.executeApi("getDownloadFiles", "{}");
        UnityGame.awaitAnswer(backend, "getDownloadFiles");
        TestSdk.await(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private String content() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/level.json");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void listedFilesAreFetchedOnceUntilTheirChecksumChanges() throws Exception {
        getDownloadFiles("Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v1", content());

        Galnofen.reset(); // a new run: the state is kept
        boot();
        getDownloadFiles();

        data.getJSONObject("files").put("level.json", "v2");
        getDownloadFiles("Cancel CANCELED", "Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v2", content());
    }

    @Test
    public void brokenTransferIsKeptPausedAndFetchedByTheNextCall() throws Exception {
        data.put("files", new JSONObject());
        getDownloadFiles("Fail PAUSED");

        data.put("files", new JSONObject().put("level.json", "v1"));
        getDownloadFiles("Cancel CANCELED", "Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v1", content());
    }

    @Test
    public void checksumMismatchCancelsAndRemovesTheFile() throws Exception {
        DownloadManager downloadManager = new DownloadManager(RuntimeEnvironment.getApplication(),
                Galnofen.getInstance().getGalnofenServices());
        downloadManager.download("level.json", backend.getUrl().replace("/api", "/files/level.json"), "0badc0de", null);

        TestSdk.await(() -> events.size() == 2);
        assertEquals("[Start DOWNLOADING, Fail CANCELED]", events.toString());
        assertFalse(downloadManager.query("level.json").get(0).getFile().exists());
    }
}
