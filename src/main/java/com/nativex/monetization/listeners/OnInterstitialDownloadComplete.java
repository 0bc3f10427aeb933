/*
 * Single callback reporting, through a boolean, whether an interstitial download succeeded.
 */
package com.nativex.monetization.listeners;

public interface OnInterstitialDownloadComplete {
	public void downloadComplete(boolean success);
}
