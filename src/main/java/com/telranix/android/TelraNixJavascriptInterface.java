/*
 * Bridge object exposed to page JavaScript: call or callError stores one string under the object's
 * own lock and wakes a thread waiting on that lock for the result.
 */
package com.telranix.android;

import android.webkit.JavascriptInterface;

class TelraNixJavascriptInterface {
    String error;
    String payload;

    TelraNixJavascriptInterface() {
        this.error = null;
        this.payload = null;
    }

    @JavascriptInterface
    public void call(String payload) {
        synchronized (this) {
            this.payload = payload;
            notify();
        }
    }

    @JavascriptInterface
    public void callError(String error) {
        synchronized (this) {
            this.error = error;
            notify();
        }
    }
}
