/*
 * Declares a single no-argument callback, videoFinished, which has no result.
 */
package com.nativex.monetization.listeners;

public interface OnVideoStartedListener {
	public void videoFinished();
}
