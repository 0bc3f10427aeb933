/*
 * Tests DownloadManager against the test backend and a local HTTP server. The backend serves the
 * files in data's "files" object and lists them in its getDownloadFiles answer. Changing a file's
 * content changes what the SDK sees as its checksum. A dynamic proxy callback records each event
 * except progress as "<event> <status>". The tests cover fetching once until the content changes,
 * a failed transfer kept paused and retried, a checksum mismatch, and a pause and resume during a
 * slow read.
 */
package galnofen.android.downloadManager;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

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
    /**
     * Synchronized because callbacks arrive on download threads while the test thread reads and
     * clears the list.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * The backend is started with this object, and tests edit it between calls to change what it
     * serves.
     */
    private final JSONObject data = new JSONObject();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        // One file, level.json, with content "v1", listed in the getDownloadFiles answer.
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
        // Runs at setup and again after a reset, which starts a new run with the stored download
        // state still in place.
        UnityGame.init(backend, new JSONObject());
        // records each event but progress, with the entry's status then
        Galnofen.addCallback((DownloadManagerCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { DownloadManagerCallback.class }, (proxy, method, args) -> {
                    // args is null for methods without parameters. substring(10) drops the first
                    // ten characters of the method name, which leaves Start, Complete, Fail or
                    // Cancel as the tests expect.
                    if (args != null && !method.getName().endsWith("ProgressChange")) {
                        events.add(method.getName().substring(10) + " " + ((DownloadEntry) args[0]).getStatus());
                    }
                    return null;
                }));
    }

    /**
     * Calls the API, waits for the backend's answer and then for at least as many events as
     * expected, and asserts the exact list. With no expected events the wait passes at once, so
     * only events already recorded are checked.
     */
    private void getDownloadFiles(final String... expected) throws Exception {
        backend.getRequests().clear();
        GalnofenBridge.executeApi("getDownloadFiles", "{}");
        UnityGame.awaitAnswer(backend, "getDownloadFiles");
        TestSdk.await(() -> events.size() >= expected.length);
        assertEquals(Arrays.asList(expected), events);
        events.clear();
    }

    private String content() throws Exception {
        // Finished files are saved under the app's files dir in downloads/, by file name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "downloads/level.json");
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void listedFilesAreFetchedOnceUntilTheirChecksumChanges() throws Exception {
        getDownloadFiles("Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v1", content());

        Galnofen.reset(); // a new run: the state is kept
        boot();
        // The content is unchanged, so nothing is fetched again and no event arrives.
        getDownloadFiles();

        data.getJSONObject("files").put("level.json", "v2");
        // New content means the old entry is canceled and a fresh download runs.
        getDownloadFiles("Cancel CANCELED", "Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v2", content());
    }

    @Test
    public void brokenTransferIsKeptPausedAndFetchedByTheNextCall() throws Exception {
        // With no files served, the transfer fails and the entry is left PAUSED.
        data.put("files", new JSONObject());
        getDownloadFiles("Fail PAUSED");

        data.put("files", new JSONObject().put("level.json", "v1"));
        // The next call cancels the paused entry and downloads the file again.
        getDownloadFiles("Cancel CANCELED", "Start DOWNLOADING", "Complete DOWNLOADED");
        assertEquals("v1", content());
    }

    @Test
    public void checksumMismatchCancelsAndRemovesTheFile() throws Exception {
        DownloadManager downloadManager = new DownloadManager(RuntimeEnvironment.getApplication(),
                Galnofen.getInstance().getGalnofenServices());
        // The file URL comes from replacing /api in the backend URL. The checksum given does not
        // match the served "v1", so the download fails.
        downloadManager.download("level.json", backend.getUrl().replace("/api", "/files/level.json"), "0badc0de", null);

        TestSdk.await(() -> events.size() == 2);
        assertEquals("[Start DOWNLOADING, Fail CANCELED]", events.toString());
        // The entry can still be queried, but its file has been deleted.
        assertFalse(downloadManager.query("level.json").get(0).getFile().exists());
    }

    // the mended slip: the transfer a pause left waiting on the network wrote on beside the resumed one
    @Test
    public void pauseAndResumeDuringASlowReadKeepTheFileWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 3000; i++) {
            // i / 1000 gives 0, 1 or 2, so the text is 1000 'a', 1000 'b' and 1000 'c', and any
            // misplaced thousand shows in the result.
            text.append((char) ('a' + i / 1000));
        }
        final String whole = text.toString();
        // the first request sends its thousands as the resumed one lets it
        final CountDownLatch[] gates = { new CountDownLatch(1), new CountDownLatch(1) };
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/big.txt", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips the non-digits from the Range header, so "bytes=1000-" gives 1000.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // Returns 200 with 3000 bytes for the first request, or 206 with 3000 - from bytes for
            // a resumed one (2000 when from is 1000).
            exchange.sendResponseHeaders(range == null ? 200 : 206, 3000 - from);
            try {
                if (range != null) {
                    // The resumed request releases the first request's second thousand, then
                    // sleeps 200 ms so that write comes before its own.
                    gates[0].countDown();
                    Thread.sleep(200);
                }
                for (int i = from / 1000; i < 3; i++) {
                    // The first request waits before each later thousand, on gate 0 and then gate
                    // 1, for up to one second each.
                    if (range == null && i > 0) {
                        gates[i - 1].await(1, TimeUnit.SECONDS);
                    }
                    exchange.getResponseBody().write(whole.substring(i * 1000, i * 1000 + 1000).getBytes("UTF-8"));
                    exchange.getResponseBody().flush();
                }
                // Releases gate 1 after a request has written all its chunks, which lets the first
                // request's last thousand go.
                gates[1].countDown();
            } catch (Exception e) {
                // the paused transfer went away
            }
            exchange.close();
        });
        server.start();
        DownloadManager downloadManager = new DownloadManager(RuntimeEnvironment.getApplication(),
                Galnofen.getInstance().getGalnofenServices());
        downloadManager.download("big.txt", "http://127.0.0.1:" + server.getAddress().getPort() + "/big.txt", null, null);
        File file = downloadManager.query("big.txt").get(0).getFile();
        // Waits until the first thousand is on disk, so the pause and resume happen while the
        // first request is held at its gate.
        TestSdk.await(() -> file.length() == 1000);
        downloadManager.pause("big.txt");
        downloadManager.resume("big.txt");
        TestSdk.await(() -> events.contains("Complete DOWNLOADED"));
        server.stop(0);
        // The file must equal the original text, with no stale thousand from the paused request
        // written over or beside the resumed one.
        assertEquals(whole, new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
}
