/*
 * Callback that receives a WebView together with its new integer progress value.
 */
package com.nativex.monetization.listeners;

import android.webkit.WebView;

public interface OnWebViewProgressChanged {
	public void progressChanged(WebView view, int newProgress);
}
