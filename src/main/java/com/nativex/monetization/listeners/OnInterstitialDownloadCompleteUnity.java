/*
 * Extends the download callback with a second method that also receives the Interstitial object
 * itself.
 */
package com.nativex.monetization.listeners;

import com.nativex.monetization.nonreward.Interstitial;

public interface OnInterstitialDownloadCompleteUnity extends OnInterstitialDownloadComplete {
	public void downloadCompleteUnity(Interstitial interstitial);
}
