/*
 * Reads a "files" array from an API payload and brings the download manager in line with it, one
 * entry at a time. Each entry is keyed by its fileName. When no record exists, the entry is
 * downloaded. A paused record is resumed or restarted, a downloaded record is restarted if stale,
 * and a canceled record is downloaded again. Errors from the manager are logged for that entry,
 * and the loop moves on to the next one.
 */
package galnofen.android.downloadManager.api;

import android.content.Context;
import android.os.Handler;

import java.util.List;

import galnofen.android.core.api.Api;
import galnofen.android.core.api.ApiHandler;
import galnofen.android.core.api.ApiPayload;
import galnofen.android.core.api.handlers.BaseApiHandler;
import galnofen.android.downloadManager.DownloadEntry;
import galnofen.android.downloadManager.DownloadManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDownloadFilesApiHandler extends BaseApiHandler implements ApiHandler {
    private final Context context;
    private final DownloadManager downloadManager;

    public GetDownloadFilesApiHandler(Context context, Handler handler, DownloadManager downloadManager) {
        this.context = context;
        this.downloadManager = downloadManager;
    }

    @Override
    public String getApiMethod() {
        return "getDownloadFiles";
    }

    @Override
    public void handleResponse(Api api, ApiPayload payload) {
        if (payload != null && payload.getApiParams() != null) {
            // A missing "files" parameter falls back to an empty array, so the loop does nothing.
            JSONArray files = payload.getApiParams().getParamTraverse("files").asJSONArray(new JSONArray());
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.optJSONObject(i);
                String url = file.optString("url", null);
                String fileName = file.optString("fileName", null);
                JSONObject cargo = file.optJSONObject("cargo");
                String checksum = file.optString("checksum", null);

                // Entries without both url and fileName are skipped, while checksum and cargo may
                // be null.
                if (url == null || fileName == null)
                    continue;
                logger.d("start download name: %s, url: %s ", fileName, url);
                try {
                    // Only the first record found for this fileName is consulted.
                    List<DownloadEntry> entries = downloadManager.query(fileName);
                    if (entries.isEmpty()) {
                        downloadManager.download(fileName, url, checksum, cargo);
                    } else {
                        DownloadEntry entry = entries.get(0);
                        switch (entry.getStatus()) {
                        case PAUSED:
                            // Resume only if the record is not expired, the url is unchanged, and
                            // the request's checksum is absent or equal to the stored one. A null
                            // request checksum skips the comparison. Any mismatch cancels the old
                            // record before starting over under the same fileName.
                            if (!entry.isExpired() && (checksum == null || checksum.equals(entry.getChecksum())) && entry.getUrl().equals(url)) {
                                downloadManager.resume(fileName);
                            } else {
                                downloadManager.cancel(fileName);
                                downloadManager.download(fileName, url, checksum, cargo);
                            }
                            break;
                        case DOWNLOADED:
                            // This is the negation of the paused-case test: an expired record, a
                            // differing supplied checksum or a changed url forces a fresh
                            // download.
                            if (entry.isExpired() || (checksum != null && !checksum.equals(entry.getChecksum())) || !entry.getUrl().equals(url)) {
                                downloadManager.cancel(fileName);
                                downloadManager.download(fileName, url, checksum, cargo);
                            } else {
                                logger.d("filename is already cached: %s, url: %s ", fileName, url);
                            }
                            break;
                        // Canceled records are downloaded again with no staleness check.
                        case CANCELED:
                            downloadManager.download(fileName, url, checksum, cargo);
                        default:
                        }
                    }
                } catch (Exception ex) {
                    // The exception is only logged, so one failing entry does not stop the
                    // remaining ones.
                    logger.d(ex);
                }
            }
        }
    }

    @Override
    public void handleFailure(Api api, ApiPayload payload) {

    }
}
