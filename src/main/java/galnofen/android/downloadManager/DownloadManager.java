/*
 * Runs each download on the services' thread pool and saves every status change as JSON in shared
 * preferences, keyed by file name, so entries survive restarts. Public calls synchronize on the
 * manager, while transfer takes the same monitor only around status checks and writes, so pause
 * and cancel can interleave with a running transfer. The workers map ties each file to the one
 * thread allowed to write it. Outcomes go out through a DownloadManagerCallback proxy from the
 * callback center.
 */
package galnofen.android.downloadManager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import galnofen.android.core.GalnofenServices;
import galnofen.android.downloadManager.DownloadEntry.Status;
import galnofen.android.downloadManager.callback.DownloadManagerCallback;
import galnofen.android.downloadManager.exception.DownloadEntryAlreadyExistsException;
import galnofen.android.downloadManager.exception.DownloadEntryNotFoundException;
import galnofen.android.downloadManager.exception.DownloadManagerException;
import galnofen.android.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads files over HTTP into files/downloads/, checks their MD5 checksum (hex) and keeps each file's state
 * across runs. A broken transfer is left PAUSED (resumable), a checksum mismatch CANCELED (file removed).
 */
public class DownloadManager {
    private static final Logger log = new Logger(DownloadManager.class);
    private static final String PREFS = "galnofen.downloads";

    private final File dir;
    private final SharedPreferences prefs;
    private final GalnofenServices galnofenServices;
    /**
     * One entry per file name; a new download can replace only a CANCELED entry.
     */
    private final Map<String, DownloadEntry> entries = new ConcurrentHashMap<String, DownloadEntry>();
    // the thread transferring each file: one that a pause and resume left behind stops writing
    private final Map<String, Thread> workers = new ConcurrentHashMap<String, Thread>();

    public DownloadManager(Context context, GalnofenServices galnofenServices) {
        this.galnofenServices = galnofenServices;
        dir = new File(context.getFilesDir(), "downloads");
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Each preference value is one entry's JSON; an entry that fails to read is logged and
        // skipped.
        for (Map.Entry<String, ?> kept : prefs.getAll().entrySet()) {
            try {
                DownloadEntry entry = DownloadEntry.fromJson(new JSONObject((String) kept.getValue()), new File(dir, kept.getKey()));
                if (entry.getStatus() == Status.PENDING || entry.getStatus() == Status.DOWNLOADING) {
                    // This changes the status only in memory; PAUSED reaches the preferences at
                    // the next setStatus for that entry.
                    entry.setStatus(Status.PAUSED); // the last run stopped during the transfer
                }
                entries.put(kept.getKey(), entry);
            } catch (Exception e) {
                log.d(e);
            }
        }
    }

    /**
     * Returns zero or one entry, in a new list on every call.
     */
    public List<DownloadEntry> query(String fileName) {
        List<DownloadEntry> result = new ArrayList<DownloadEntry>();
        DownloadEntry entry = entries.get(fileName);
        if (entry != null) {
            result.add(entry);
        }
        return result;
    }

    public synchronized void download(String fileName, String url, String checksum, JSONObject cargo) throws DownloadManagerException {
        DownloadEntry entry = entries.get(fileName);
        // Any existing entry other than CANCELED blocks the name, DOWNLOADED included.
        if (entry != null && entry.getStatus() != Status.CANCELED) {
            throw new DownloadEntryAlreadyExistsException(fileName);
        }
        entry = new DownloadEntry(fileName, url, checksum, cargo, new File(dir, fileName), Status.PENDING);
        // Deleting first matters: a leftover partial file would make transfer send a Range request
        // and append to stale bytes.
        entry.getFile().delete();
        entries.put(fileName, entry);
        start(entry);
    }

    /**
     * Only a PAUSED entry restarts; any other status is ignored without error. The partial file is
     * kept, so transfer asks only for the remaining bytes.
     */
    public synchronized void resume(String fileName) throws DownloadManagerException {
        DownloadEntry entry = get(fileName);
        if (entry.getStatus() == Status.PAUSED) {
            start(entry);
        }
    }

    /**
     * Changes only the status; the running transfer sees it at its next loop check and stops,
     * leaving the partial file for resume.
     */
    public synchronized void pause(String fileName) throws DownloadManagerException {
        DownloadEntry entry = get(fileName);
        if (entry.getStatus() == Status.PENDING || entry.getStatus() == Status.DOWNLOADING) {
            setStatus(entry, Status.PAUSED);
            callback().onDownloadPause(entry);
        }
    }

    /**
     * Works from any status, DOWNLOADED included, and removes the file; a running transfer stops
     * at its next status check.
     */
    public synchronized void cancel(String fileName) throws DownloadManagerException {
        DownloadEntry entry = get(fileName);
        setStatus(entry, Status.CANCELED);
        entry.getFile().delete();
        callback().onDownloadCancel(entry);
    }

    private DownloadEntry get(String fileName) throws DownloadEntryNotFoundException {
        DownloadEntry entry = entries.get(fileName);
        if (entry == null) {
            throw new DownloadEntryNotFoundException(fileName);
        }
        return entry;
    }

    private void start(final DownloadEntry entry) {
        // Saves PENDING before queueing, so a restart before the task runs turns the entry into
        // PAUSED.
        setStatus(entry, Status.PENDING);
        galnofenServices.getThreadPoolExecutor().execute(new Runnable() {
            @Override
            public void run() {
                transfer(entry);
            }
        });
    }

    private void setStatus(DownloadEntry entry, Status status) {
        entry.setStatus(status);
        try {
            prefs.edit().putString(entry.getFileName(), entry.toJson().toString()).commit();
        } catch (JSONException e) {
            log.e(e);
        }
    }

    // Runs on the thread pool; stops when the entry is paused or canceled meanwhile, or another run took it over.
    private void transfer(DownloadEntry entry) {
        synchronized (this) {
            // Only a PENDING entry is taken, so a task whose entry was paused or canceled before
            // it ran exits here.
            if (entry.getStatus() != Status.PENDING) {
                return;
            }
            setStatus(entry, Status.DOWNLOADING);
            // Registering this thread under the lock makes it the only writer for this file name;
            // a resumed run later replaces it.
            workers.put(entry.getFileName(), Thread.currentThread());
        }
        File file = entry.getFile();
        file.getParentFile().mkdirs();
        DownloadManagerCallback callback = callback();
        try {
            // Bytes already on disk set the resume point: e.g. 4096 bytes gives Range:
            // bytes=4096-.
            long have = file.length();
            HttpURLConnection connection = (HttpURLConnection) new URL(entry.getUrl()).openConnection();
            if (have > 0) {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            if (code >= HttpURLConnection.HTTP_BAD_REQUEST) {
                throw new IOException("HTTP " + code + " for " + entry.getUrl());
            }
            // Only a 206 reply appends; a 200 means the server sent the whole file, which then
            // overwrites the partial one.
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            // Total is the content length plus the kept bytes when appending, or -1 when unknown:
            // e.g. 4096 kept and 6000 sent gives 10096.
            long total = connection.getContentLength() < 0 ? -1 : connection.getContentLength() + (append ? have : 0);
            long done = append ? have : 0;
            callback.onDownloadStart(entry);
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(file, append);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // -1 makes the first computed percentage always be reported.
                int percentage = -1;
                // The status is checked before each read, so a pause or cancel ends the loop after
                // at most one more block.
                while (entry.getStatus() == Status.DOWNLOADING && (n = in.read(buffer)) != -1) {
                    synchronized (this) {
                        // A newer thread for this file, started by a pause and resume, makes this
                        // one stop without writing, so two threads never append to the same file.
                        if (workers.get(entry.getFileName()) != Thread.currentThread()) {
                            break;
                        }
                        out.write(buffer, 0, n);
                    }
                    done += n;
                    // Progress is reported only when the whole percentage changes, e.g. 5000 of
                    // 10096 gives 49, and not at all when the total is unknown.
                    if (total > 0 && done * 100 / total != percentage) {
                        percentage = (int) (done * 100 / total);
                        callback.onDownloadProgressChange(entry, percentage);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            synchronized (this) {
                // A pause, cancel or takeover after the loop skips the checksum check and the
                // completion callback.
                if (entry.getStatus() != Status.DOWNLOADING || workers.get(entry.getFileName()) != Thread.currentThread()) {
                    return;
                }
                // A null checksum skips the check; the comparison ignores case, so upper-case hex
                // still matches md5's lower-case output.
                if (entry.getChecksum() != null && !entry.getChecksum().equalsIgnoreCase(md5(file))) {
                    setStatus(entry, Status.CANCELED);
                    file.delete();
                    callback.onDownloadFail(entry, new DownloadManagerException("checksum mismatch for " + entry.getFileName()));
                    return;
                }
                setStatus(entry, Status.DOWNLOADED);
            }
            log.d("downloaded %s", entry.getFileName());
            callback.onDownloadComplete(entry);
        } catch (Exception e) {
            log.d(e);
            synchronized (this) {
                if (entry.getStatus() == Status.DOWNLOADING && workers.get(entry.getFileName()) == Thread.currentThread()) {
                    setStatus(entry, Status.PAUSED);
                }
            }
            callback.onDownloadFail(entry, e);
        }
    }

    /**
     * Reads the file in 8 KB blocks and returns lower-case hex, two digits per byte, e.g. byte
     * 0x0a becomes "0a".
     */
    private static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                digest.update(buffer, 0, n);
            }
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * Returns a new proxy on each call, reaching DownloadManagerCallback implementations on the
     * default and system channels; transfer fetches one per run.
     */
    private DownloadManagerCallback callback() {
        return (DownloadManagerCallback) galnofenServices.getCallbackCenter().getCallback(DownloadManagerCallback.class);
    }
}
