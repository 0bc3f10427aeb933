package com.nativex.monetization.listeners;

/**
 *A listener which lets the caller know as soon as the download of a certain item is complete
 */
public interface OnDownloadComplete {
	/**
	 * Once the download of an item is complete this api will be called with the path of the downloaded file and a generic object reference that the calling object may keep in order to properly react on the file as soon as the download is complete
	 * @param filePath The path to the newly downloaded file
	 * @param referenceObject
	 */
	public void setOnDownloadComplete(String filePath, Object referenceObject);
}
