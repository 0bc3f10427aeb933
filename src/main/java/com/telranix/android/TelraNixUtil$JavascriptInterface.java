package com.telranix.android;

class TelraNixUtil$JavascriptInterface {
    String error;
    String payload;

    TelraNixUtil$JavascriptInterface() {
        this.error = null;
        this.payload = null;
    }

    public void call(String payload) {
        synchronized (this) {
            this.payload = payload;
            notify();
        }
    }

    public void callError(String error) {
        synchronized (this) {
            this.error = error;
            notify();
        }
    }
}
