/*
 * Holds one download's source URL, target file, optional checksum and cargo, and its status. It
 * converts itself to and from JSON so entries can be saved and restored against a given file. Only
 * the status changes after construction, through the package-private setter. The status field is
 * volatile, so a change made on one thread is seen by readers on others.
 */
package galnofen.android.downloadManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

// A file the DownloadManager fetches into app storage, with its state.
public class DownloadEntry {
    public enum Status {
        PENDING, DOWNLOADING, PAUSED, DOWNLOADED, CANCELED
    }

    private final String fileName;
    private final String url;
    private final String checksum;
    private final JSONObject cargo;
    private final File file;
    private volatile Status status;

    DownloadEntry(String fileName, String url, String checksum, JSONObject cargo, File file, Status status) {
        this.fileName = fileName;
        this.url = url;
        this.checksum = checksum;
        this.cargo = cargo;
        this.file = file;
        this.status = status;
    }

    static DownloadEntry fromJson(JSONObject json, File file) {
        // A stored entry without a status is restored as PAUSED. An unrecognised status name makes
        // valueOf throw IllegalArgumentException.
        Status status = Status.valueOf(json.optString("status", Status.PAUSED.name()));
        // A missing fileName or url comes back as "". A missing checksum comes back as null,
        // because null is passed as its default.
        return new DownloadEntry(json.optString("fileName"), json.optString("url"), json.optString("checksum", null),
                json.optJSONObject("cargo"), file, status);
    }

    JSONObject toJson() throws JSONException {
        // A null checksum or cargo is left out of the JSON, because JSONObject.put with null
        // removes the key. fromJson then reads both back as null.
        return new JSONObject().put("fileName", fileName).put("url", url).put("checksum", checksum)
                .put("cargo", cargo).put("status", status.name());
    }

    public String getFileName() {
        return fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getChecksum() {
        return checksum;
    }

    public JSONObject getCargo() {
        return cargo;
    }

    public File getFile() {
        return file;
    }

    public Status getStatus() {
        return status;
    }

    void setStatus(Status status) {
        this.status = status;
    }

    // the file kept for this entry is gone from storage
    public boolean isExpired() {
        // Depends only on the file, so an entry marked DOWNLOADED can expire while its status
        // stays unchanged.
        return !file.exists();
    }
}
