/*
 * Download manager exception, carrying only a message, for an entry that already exists.
 */
package galnofen.android.downloadManager.exception;

public class DownloadEntryAlreadyExistsException extends DownloadManagerException {

    public DownloadEntryAlreadyExistsException(String message) {
        super(message);
    }
}
