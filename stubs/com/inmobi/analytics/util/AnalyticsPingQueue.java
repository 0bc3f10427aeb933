// Stand-in for InMobi Analytics' ping queue: only the action URL, a setting (setActionUrl, or the system property inmobi.actionUrl).
package com.inmobi.analytics.util;

public class AnalyticsPingQueue {
    private static final AnalyticsPingQueue instance = new AnalyticsPingQueue();
    private volatile String actionUrl;

    public static AnalyticsPingQueue getInstance() {
        return instance;
    }

    public String getActionUrl() {
        String url = actionUrl != null ? actionUrl : System.getProperty("inmobi.actionUrl");
        android.util.Log.d("Stub", "AnalyticsPingQueue.getActionUrl " + url);
        return url;
    }

    public void setActionUrl(String url) {
        android.util.Log.d("Stub", "AnalyticsPingQueue.setActionUrl " + url);
        actionUrl = url;
    }
}
