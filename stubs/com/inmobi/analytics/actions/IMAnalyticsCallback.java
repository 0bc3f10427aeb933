// Stand-in for InMobi Analytics' action callback (type only: the action request sends only its keys).
package com.inmobi.analytics.actions;

public interface IMAnalyticsCallback {
}
