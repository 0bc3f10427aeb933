/*
 * Download manager exception, carrying only a message, for a missing entry.
 */
package galnofen.android.downloadManager.exception;

public class DownloadEntryNotFoundException extends DownloadManagerException{

    public DownloadEntryNotFoundException(String message) {
        super(message);
    }
}
