/*
 * Base download manager error: a GalnofenException built from a message alone.
 */
package galnofen.android.downloadManager.exception;

import galnofen.android.GalnofenException;

public class DownloadManagerException extends GalnofenException{

    public DownloadManagerException(String message) {
        super(message);
    }
}
