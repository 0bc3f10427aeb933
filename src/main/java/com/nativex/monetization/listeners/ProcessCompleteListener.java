package com.nativex.monetization.listeners;

/**
 * A listener which lets the caller know as soon as a specific process is complete.
 */
public interface ProcessCompleteListener {
	/**
	 * On successful completion of the process this method will be called.
	 */
	public void onSuccess();
	
	/**
	 * On failure of the process this method will be called.
	 */
	public void onFailure();
}
