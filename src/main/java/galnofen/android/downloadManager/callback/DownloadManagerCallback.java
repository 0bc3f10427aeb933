/*
 * Listener for download lifecycle events, each receiving the affected DownloadEntry; progress also
 * passes a percentage, and failure passes the exception raised.
 */
package galnofen.android.downloadManager.callback;

import galnofen.android.core.callback.GalnofenCallback;
import galnofen.android.downloadManager.DownloadEntry;

public interface DownloadManagerCallback extends GalnofenCallback {

    void onDownloadStart(DownloadEntry entry);

    void onDownloadProgressChange(DownloadEntry entry, int percentage);

    void onDownloadPause(DownloadEntry entry);

    void onDownloadCancel(DownloadEntry entry);

    void onDownloadComplete(DownloadEntry entry);

    void onDownloadFail(DownloadEntry entry, Exception ex);
}
